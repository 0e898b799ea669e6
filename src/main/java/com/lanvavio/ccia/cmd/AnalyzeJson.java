/*
 * Turns server JSON responses into the app's bean objects and formats epoch-millisecond timestamps
 * as date strings. The helpers fit a sequence: toJSONObject builds the object, justCode and
 * justMessage read the response status, and the analyze methods map the payload onto fresh beans.
 * Most parsers read a top-level "data" array or object; the rest read top-level keys or take an
 * array directly. They use org.json opt getters, so absent fields become empty strings, 0, false
 * or NaN instead of throwing. The class has no fields and every method is static.
 */
package com.lanvavio.ccia.cmd;

import android.util.Log;

import com.lanvavio.ccia.bean.BankcardBean;
import com.lanvavio.ccia.bean.BrokerageBean;
import com.lanvavio.ccia.bean.CommissionBean;
import com.lanvavio.ccia.bean.CouponBean;
import com.lanvavio.ccia.bean.DriverBean;
import com.lanvavio.ccia.bean.MarketDetails;
import com.lanvavio.ccia.bean.MarketEntry;
import com.lanvavio.ccia.bean.MarketOrderBean;
import com.lanvavio.ccia.bean.MarketWithBean;
import com.lanvavio.ccia.bean.MarketWithoutBean;
import com.lanvavio.ccia.bean.MessageBean;
import com.lanvavio.ccia.bean.OrderBean;
import com.lanvavio.ccia.bean.PolicyBean;
import com.lanvavio.ccia.bean.RankingBean;
import com.lanvavio.ccia.bean.RankingsBean;
import com.lanvavio.ccia.bean.SafeDetailsBean;
import com.lanvavio.ccia.bean.SafeSelfBean;
import com.lanvavio.ccia.bean.ShengBean;
import com.lanvavio.ccia.bean.ShiBean;
import com.lanvavio.ccia.bean.UserInfo;
import com.lanvavio.ccia.utils.RSA;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**解析JSON数据*/
public final class AnalyzeJson {
	
	/**
	 * Returns null, not an empty array, when "data" is missing or is not an array, so any caller
	 * that loops over the result needs the key to be present.
	 */
	public static JSONArray getData(JSONObject j){
		return j.optJSONArray("data");
	}
	
	
	/**
	 * Builds a new SimpleDateFormat on each call and formats in the device's default time zone; a
	 * timestamp missing from the JSON reaches here as 0 through optLong and prints as the epoch
	 * rather than failing.
	 */
	public static String convertTime(long time){
		Date date = new Date(time);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sf.format(date);
	}
	public static String convertTimeYMD(long time){
		Date date = new Date(time);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		return sf.format(date);
	}
	
	public static String convertTimeShort(long time){//转换MM-dd
		Date date = new Date(time);
		SimpleDateFormat sf = new SimpleDateFormat("MM-dd");
		return sf.format(date);
	}
	/**
	 * 判断json合法性
	 */
	public static boolean justCode(JSONObject j){
		// optString yields an empty string when "code" is absent, so such a response fails the
		// check. A numeric 1000 passes as well as the string, because optString turns numbers into
		// text.
		String code = j.optString("code");
		Log.i("justCode", code);
		return code.equals("1000");
	}
	/**
	 * Returns the server's message text, or an empty string when none is sent.
	 */
	public static String justMessage(JSONObject j){
		return j.optString("message");
	}
	/**创建json对象*/
	public static JSONObject toJSONObject(String str){
		// Malformed text is swallowed and null is returned, so callers must null-check before
		// handing the result to the parsers below, which dereference it directly.
		JSONObject j = null;
		try {
			j = new JSONObject(str);
		} catch (JSONException e) {
		}
		return j;
	}
	/**
	 * Reads agentID from the top level rather than from "data" and returns whatever RSA.decoder
	 * yields for it.
	 */
	public static String login(JSONObject j){
		return RSA.decoder(j.optString("agentID"));
	}
	/**解析佣金*/
	public static CommissionBean analyzeCommission(JSONObject j){
		// All three values come from the top-level object. A missing value becomes NaN through
		// optDouble, and the percentage is narrowed to float.
		CommissionBean cb=new CommissionBean();
		cb.setMonthCommission(j.optDouble("monthCommission"));
		cb.setTotalCommission(j.optDouble("totalCommission"));
		cb.setPercentCommission((float)j.optDouble("percentCommission"));
		return cb;
	}
	public static List<PolicyBean> analyzePolicies(JSONObject j){
		List<PolicyBean> list = new ArrayList<PolicyBean>();
		// The response must carry a "data" array; entries that are not objects are skipped by the
		// null check.
		JSONArray array = getData(j);
		for(int i=0;i<array.length();i++){
			JSONObject jb = array.optJSONObject(i);
			if(jb!=null){
				PolicyBean pb = new PolicyBean();
				pb.setContent(jb.optString("content"));
				// createTime is formatted twice: month-day here for display, and year-month-day
				// into timeLong below.
				pb.setCreateTime(convertTimeShort(jb.optLong("createTime")));
				pb.setDiscountID(jb.optString("discountID"));
				// Key lookups are case-sensitive, so this value is read only from "Hash" with a
				// capital H.
				pb.setHash(jb.optString("Hash"));
				pb.setIcon(jb.optString("icon"));
				pb.setReserve1(jb.optString("reserve1"));
				pb.setReserve2(jb.optString("reserve2"));
				pb.setSerialVersionUID(jb.optString("serialVersionUID"));
				pb.setTitle(jb.optString("title"));
				pb.setType(jb.optString("type"));
				pb.setUserId(jb.optString("userID"));
				pb.setTimeLong(convertTimeYMD(jb.optLong("createTime")));
				list.add(pb);
			}
		}
		return list;
	}
	
	public static List<MessageBean> analyzeMessages(JSONObject j){
		List<MessageBean> list = new ArrayList<MessageBean>();
		JSONArray array = getData(j);
		for(int i=0;i<array.length();i++){
			JSONObject jb = array.optJSONObject(i);
			if(jb!=null){
				MessageBean bean = new MessageBean();
				bean.setId(jb.optString("messageID"));
				bean.setContent(jb.optString("messageContent"));
				bean.setTime(convertTime(jb.optLong("messateDate")));
				// The read status is kept as the raw int; a missing value reads as 0.
				bean.setRead(jb.optInt("messageStatus"));
				list.add(bean);
			}
		}
		return list;
	}
	
	public static UserInfo analyzeUserInfo(JSONObject j){
		// Only the first element of "data" is used. The result is null when that element is absent
		// or is not an object, so callers must handle a null UserInfo.
		JSONArray array = getData(j);
		JSONObject jb = array.optJSONObject(0);
		UserInfo info=null;
		if(jb!=null){
			info = new UserInfo();
			info.setAddress(jb.optString("address"));
			info.setAuthStatus(jb.optInt("authStatus"));
			info.setId(jb.optString("agentID"));
			info.setImagePath(jb.optString("headURL"));
			info.setMobile(jb.optString("mobile"));
			info.setName(jb.optString("realName"));
			info.setNickName(jb.optString("nickName"));
			info.setSex(jb.optInt("sex"));
		}
		return info;
	}
	public static List<BankcardBean> analyzeBankcards(JSONObject j){
		List<BankcardBean> list = new ArrayList<BankcardBean>();
		JSONArray array = getData(j);
		for(int i=0;i<array.length();i++){
			JSONObject jb = array.optJSONObject(i);
			if(jb!=null){
				BankcardBean bean = new BankcardBean();
				bean.setId(jb.optString("bankCardID"));
				bean.setName(jb.optString("bankDesc"));
				bean.setContent(jb.optString("cardID"));
				bean.setImagePath(jb.optString("bankIcon"));
				bean.setType(jb.optInt("bankType"));
				list.add(bean);
			}
		}
		return list;
	}
	public static RankingsBean analyzeRankings(JSONObject j){
		RankingsBean rs = new RankingsBean();
		// The caller's own rank and total come from the top level, not from "data". The int rank
		// becomes text, so a missing rank shows as "0".
		rs.setMyCode(j.optInt("rank")+"");
		rs.setMyMoney((float)j.optDouble("amountTotal"));
		// The top-ten list sits under "rankin10" and must be present; unlike analyzePolicies, its
		// entries are not null-checked.
		JSONArray ja = j.optJSONArray("rankin10");
		List<RankingBean> list =new ArrayList<RankingBean>();
		for(int i=0;i<ja.length();i++){
			RankingBean rb = new RankingBean();
			JSONObject jb = ja.optJSONObject(i);
			// The first entry is taken as the leader, so its amount also becomes noOneMoney; with
			// an empty list that value is never set.
			if(i==0){
				rs.setNoOneMoney((float)jb.optDouble("amountTotal"));
			}
			rb.setCode(jb.optInt("rank")+"");
			rb.setMoney((float)jb.optDouble("amountTotal"));
			rb.setName(jb.optString("nickName"));
			list.add(rb);
		}
		rs.setList(list);
		return rs;
	}
	public static List<CouponBean> analyzeCoupons(JSONObject j){
		List<CouponBean> list = new ArrayList<CouponBean>();
		JSONArray ja = getData(j);
		for(int i=0;i<ja.length();i++){
			CouponBean bean = new CouponBean();
			JSONObject jb = ja.optJSONObject(i);
			// The coupon's url field receives the discount ID, and its display text comes from
			// title.
			bean.setUrl(jb.optString("discountID"));
			bean.setContent(jb.optString("title"));
			bean.setImagePath(jb.optString("icon"));
			bean.setTime(convertTimeShort(jb.optLong("createTime")));
			bean.setTimeLong(convertTimeYMD(jb.optLong("createTime")));
			list.add(bean);
		}
		return list;
	}
	public static List<OrderBean> analyzeOrders(JSONObject j){
		List<OrderBean> list = new ArrayList<OrderBean>();
		JSONArray ja = getData(j);
		for(int i=0;i<ja.length();i++){
			OrderBean bean = new OrderBean();
			// Every element of "data" must be an object here, since entries are not null-checked
			// before use.
			JSONObject jb = ja.optJSONObject(i);
			bean.setId(jb.optString("insuranceOrderID"));
			bean.setImagePath(jb.optString("insuranceIcon"));
			bean.setPlate(jb.optString("plateNumber"));
			// Prices are kept as the raw strings the server sends, so no number parsing or
			// rounding happens in this method.
			bean.setPriceJqx(jb.optString("jqxMoney"));
			bean.setPriceSyx(jb.optString("syxMoney"));
			bean.setSafeCompany(jb.optString("insuranceCompanName"));
			bean.setStatus(jb.optInt("orderStatus"));
			bean.setPriceHebao(jb.optString("vouchingAmount"));
			bean.setPriceShifukuan(jb.optString("orderAmount"));
			list.add(bean);
		}
		return list;
	}
	
	public static OrderBean analyzeOrderDetails(JSONObject j){
		// Details arrive as a single "data" object rather than an array.
		JSONObject jb = j.optJSONObject("data");
		OrderBean ob = new OrderBean();
		ob.setId(jb.optString("insuranceOrderID"));
		// The same insuranceOrderID fills both id and orderCode.
		ob.setOrderCode(jb.optString("insuranceOrderID"));
		ob.setPlate(jb.optString("plateNumber"));
		// Prices are nested: ccs and jqx are objects holding money and auditMoney, while syx and
		// its audited value are flat strings on the price object. Each part is optional.
		JSONObject jprice = jb.optJSONObject("price");
		if(jprice!=null){
			JSONObject ccs = jprice.optJSONObject("ccs");
			if(ccs!=null){
				ob.setPriceCcs(ccs.optString("money"));
				ob.setPriceCcsHb(ccs.optString("auditMoney"));
			}
			JSONObject jqx = jprice.optJSONObject("jqx");
			if(jqx!=null){
				ob.setPriceJqx(jqx.optString("money"));
				ob.setPriceJqxHb(jqx.optString("auditMoney"));
			}
			ob.setPriceSyx(jprice.optString("syx"));
			ob.setPriceSyxHb(jprice.optString("auditSyx"));
			ob.setPriceTotal(jprice.optString("total"));
			ob.setPriceHebao(jprice.optString("auditTotal"));
		}
		// Line items are read only when a price object exists; otherwise the list stays empty, so
		// safeDetailsList is never null after this method.
		JSONArray items = jprice!=null ? jprice.optJSONArray("items") : null;
		List<SafeDetailsBean> list = new ArrayList<SafeDetailsBean>();
		if(items!=null){
			for(int i=0;i<items.length();i++){
				JSONObject item = items.optJSONObject(i);
				SafeDetailsBean detail = new SafeDetailsBean();
				detail.setName(item.optString("name"));
				detail.setPrice(item.optString("money"));
				detail.setPriceHebao(item.optString("auditMoney"));
				list.add(detail);
			}
		}
		ob.setSafeDetailsList(list);
		
		
		ob.setSafeCompany(jb.optString("insuranceCompanName"));
		ob.setStatus(jb.optInt("orderStatus"));
		// createTime and sendTime are both cut to year-month-day; absent values format as the
		// epoch.
		ob.setTime(convertTimeYMD(jb.optLong("createTime")));
		ob.setPercentJqx(jb.optString("compulsoryPercent"));
		ob.setPercentSyx(jb.optString("businessPercent"));
		ob.setRemark(jb.optString("remark"));
		ob.setPriceShifukuan(jb.optString("payAmount"));
		ob.setPriceDiyong(jb.optString("deductibleAmount"));
		ob.setOrderAddress(jb.optString("address"));
		ob.setOrderDate(convertTimeYMD(jb.optLong("sendTime")));
		ob.setOrderContact(jb.optString("linkman"));
		ob.setOrderPhone(jb.optString("mobile"));
		ob.setReason(jb.optString("reserve2"));//失败原因
		
		
		return ob;
	}
	
	/**
	 * Takes the array directly; analyzeMarketEntry passes the top-level "withBack" array, which
	 * must not be null.
	 */
	public static List<MarketWithBean> analyzeMarketsWith(JSONArray ja){
		List<MarketWithBean> list = new ArrayList<MarketWithBean>();
		for(int i=0;i<ja.length();i++){
			MarketWithBean bean = new MarketWithBean();
			JSONObject jb = ja.optJSONObject(i);
			bean.setId(jb.optString("serviceID"));
			bean.setImagePath(jb.optString("imgUrl"));
			bean.setName(jb.optString("serviceName"));
			bean.setPercent(jb.optString("backPercent"));
			bean.setRange(jb.optString("serviceRange"));
			list.add(bean);
		}
		return list;
	}
	public static List<MarketWithoutBean> analyzeMarketsWithout(JSONArray ja){
		List<MarketWithoutBean> list = new ArrayList<MarketWithoutBean>();
		for(int i=0;i<ja.length();i++){
			MarketWithoutBean bean = new MarketWithoutBean();
			JSONObject jb = ja.optJSONObject(i);
			bean.setId(jb.optString("serviceID"));
			bean.setName(jb.optString("serviceName"));
			bean.setPrice(jb.optString("salePrice"));
			bean.setRange(jb.optString("serviceRange"));
			list.add(bean);
		}
		return list;
	}
	public static MarketEntry analyzeMarketEntry(JSONObject j){
		MarketEntry me = new MarketEntry();
		// Both lists are read from the top level, not from "data", and each array must be present.
		me.setListWith(analyzeMarketsWith(j.optJSONArray("withBack")));
		me.setListWithout(analyzeMarketsWithout(j.optJSONArray("withOutBack")));
		return me;
	}
	public static MarketDetails analyzeMarketDetails(JSONObject j){
		MarketDetails md = new MarketDetails();
		JSONObject jb = j.optJSONObject("data");
		md.setId(jb.optString("serviceID"));
		md.setImagePath(jb.optString("image"));
		md.setSalePrice(jb.optString("salePrice"));
		md.setServiceDesc(jb.optString("serviceDesc"));
		md.setServiceName(jb.optString("serviceName"));
		md.setServiceRange(jb.optString("serviceRange"));
		
		return md;
	}
	
	public static List<MarketOrderBean> analyzeMarketOrders(JSONObject j){
		List<MarketOrderBean> list = new ArrayList<MarketOrderBean>();
		JSONArray ja = getData(j);
		for(int i=0;i<ja.length();i++){
			MarketOrderBean bean = new MarketOrderBean();
			JSONObject jb = ja.optJSONObject(i);
			// Here id holds mallOrderID, whereas analyzeMarketOrderDetails puts serviceID into id
			// and mallOrderID into orderNumber, so the two beans use id differently.
			bean.setTime(convertTimeYMD(jb.optLong("createTime")));
			bean.setId(jb.optString("mallOrderID"));
			bean.setPriceReally(jb.optString("shifukuan"));
			bean.setPhone(jb.optString("telephone"));
			bean.setName(jb.optString("serviceName"));
			bean.setPrice(jb.optString("orderAmount"));
			bean.setStatus(jb.optInt("payStatus"));
			list.add(bean);
		}
		return list;
	}
	/**
	 * listNormal and listHot are filled from the same array and both hold every bank. They need
	 * separate bean instances because setDesc("#") below changes only the listHot copies.
	 */
	public static List<BankcardBean> analyzeSelectBanks(JSONObject j){
		List<BankcardBean> listNormal = new ArrayList<BankcardBean>();
		List<BankcardBean> listHot = new ArrayList<BankcardBean>();
		JSONObject jb = j.optJSONObject("data");
		JSONArray ja = jb.optJSONArray("list");
		for(int i=0;i<ja.length();i++){
			JSONObject jo = ja.optJSONObject(i);
			BankcardBean bean = new BankcardBean();
			bean.setDesc(jo.optString("firstLetter"));
			bean.setId(jo.optString("id"));
			bean.setName(jo.optString("bankName"));
			bean.setHot(jo.optBoolean("isHot"));
			listNormal.add(bean);
		}
		for(int i=0;i<ja.length();i++){
			JSONObject jo = ja.optJSONObject(i);
			BankcardBean bean = new BankcardBean();
			bean.setDesc(jo.optString("firstLetter"));
			bean.setId(jo.optString("id"));
			bean.setName(jo.optString("bankName"));
			bean.setHot(jo.optBoolean("isHot"));
			listHot.add(bean);
		}
		List<BankcardBean> list = new ArrayList<BankcardBean>();
		List<BankcardBean> listByLetter = new ArrayList<BankcardBean>();
		// Walking the alphabet in the outer loop sorts banks by first letter while keeping server
		// order within each letter. A firstLetter that is not one of these uppercase letters,
		// including an empty one, leaves that bank out of the lettered section.
		String[] letter = "A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z".split(",");
		for(int i=0;i<letter.length;i++){
				for(BankcardBean cb:listNormal){
				if(cb.getDesc().equals(letter[i])){
					listByLetter.add(cb);
				}
			}
		}
		// Hot banks go first, tagged "#" in desc, then every bank again in its letter group, so a
		// hot bank appears twice. Example: input [{firstLetter "B", isHot true}, {firstLetter "A",
		// isHot false}] yields [B with "#", A, B with "B"].
		for(int i=0;i<listHot.size();i++){
			BankcardBean cb = listHot.get(i);
			if(cb.isHot()){
				cb.setDesc("#");
				list.add(cb);
			}
		}
		list.addAll(listByLetter);
		return list;
	}
	
	public static List<BrokerageBean> analyzeBrokerages(JSONObject j){
		List<BrokerageBean> list = new ArrayList<BrokerageBean>();
		JSONArray ja = getData(j);
		for(int i=0;i<ja.length();i++){
			JSONObject jb = ja.optJSONObject(i);
			BrokerageBean bb = new BrokerageBean();
			bb.setName(jb.optString("insuranceCompanName"));
			bb.setBackAmount(jb.optString("backAmount"));
			bb.setBackType(jb.optString("backType"));
			bb.setFreeAmount(jb.optString("freeAmount"));
			bb.setPlateNumber(jb.optString("plateNumber"));
			// backTime is cut to year-month-day; a missing value formats as the epoch.
			bb.setTime(convertTimeYMD(jb.optLong("backTime")));
			list.add(bb);
		}	
		return list;
	}
	public static MarketOrderBean analyzeMarketOrderDetails(JSONObject j){
		MarketOrderBean mob = new MarketOrderBean();
		JSONObject jb = j.optJSONObject("data");
		mob.setId(jb.optString("serviceID"));
		mob.setOrderNumber(jb.optString("mallOrderID"));
		mob.setName(jb.optString("serviceName"));
		mob.setPhone(jb.optString("telephone"));
		mob.setPrice(jb.optString("orderAmount"));
		return mob;
	}
	public static SafeSelfBean analyzeSafeSelfBean(JSONObject j){
		SafeSelfBean bean = new SafeSelfBean();
		// The response must include a "data" object holding a "driverInfos" array; each driver's
		// certificationDate is formatted to year-month-day.
		JSONObject data = j.optJSONObject("data");
		bean.setChangpaixinhao(data.optString("brandModel"));
		bean.setChezhushenfenzheng(data.optString("carIDNumber"));
		bean.setChezhuxingming(data.optString("carName"));
		bean.setDriverArea(data.optString("driverArea"));
		JSONArray drivers = data.optJSONArray("driverInfos");
		List<DriverBean> listDriver = new ArrayList<DriverBean>();
		for(int i=0;i<drivers.length();i++){
			JSONObject jb = drivers.optJSONObject(i);
			DriverBean db = new DriverBean();
			db.setJsry(jb.optString("driverName"));
			db.setJszh(jb.optString("drivingNumber"));
			db.setLzrq(convertTimeYMD(jb.optLong("certificationDate")));
			db.setJzlx(jb.optString("driveType"));
			listDriver.add(db);
		}
		bean.setDrivers(listDriver);
		bean.setFadongjihao(data.optString("engineNumber"));
		bean.setInitialRegistrationDate(convertTimeYMD(data.optLong("initialRegistrationDate")));
		bean.setIsTransfer(data.optBoolean("isTransfer"));
		bean.setMobile(data.optString("mobile"));
		bean.setOrderId(data.optString("insuranceOrderID"));
		bean.setPlateNumber(data.optString("plateNumber"));
		// purchaseDate is stored as sent, unlike the other dates here, which arrive as epoch
		// milliseconds and are formatted.
		bean.setPurchaseDate(data.optString("purchaseDate"));
		bean.setSafeCompanyId(data.optString("configID"));
		bean.setSeating(data.optString("seating"));
		bean.setStartingtime(convertTimeYMD(data.optLong("startingtime")));
		bean.setToubaorenxingming(data.optString("name"));
		bean.setToubaorenshenfenzheng(data.optString("IDNumber"));
		bean.setVehiclePrice(data.optString("vehiclePrice"));
		bean.setVin(data.optString("VIN"));
		bean.setTransferTime(convertTimeYMD(data.optLong("transferDate")));
		bean.setRemark(data.optString("remark"));
		bean.setBeibaoxianrenshenfenzheng(data.optString("insuredIDNumber"));
		bean.setBeibaoxianrenxingming(data.optString("insuredName"));
		bean.setImageId(data.optString("imageID"));
		return bean;
	}
	
	
	/**
	 * Builds a two-level list: each entry of "data" becomes a ShengBean holding a ShiBean list
	 * from its "city" array, which every entry must have.
	 */
	public static List<ShengBean> analyzeBuyShengs(JSONObject j){
		List<ShengBean> list = new ArrayList<ShengBean>();
		JSONArray array = j.optJSONArray("data");
		for(int i=0;i<array.length();i++){
			ShengBean sb = new ShengBean();
			JSONObject jb = array.optJSONObject(i);
			sb.setId(jb.optString("ID"));
			sb.setName(jb.optString("name"));
			JSONArray arr = jb.optJSONArray("city");
			List<ShiBean> ShiBeanlist = new ArrayList<ShiBean>();
			for(int j2=0;j2<arr.length();j2++){
				JSONObject o = arr.optJSONObject(j2);
				ShiBean sb2 = new ShiBean();
				sb2.setId(o.optString("ID"));
				sb2.setName(o.optString("name"));
				ShiBeanlist.add(sb2);
			}
			sb.setList(ShiBeanlist);
			list.add(sb);
		}
		return list;
	}
	
}
