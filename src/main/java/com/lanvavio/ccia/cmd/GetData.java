/*
 * Wraps each server action in a static method that builds a list of form name/value pairs, passes
 * it with an action name to NetworkHelper.getJson, and returns the reply. Identifiers and personal
 * fields go through RSA.encoder before they are added. Paging numbers, image strings and some
 * codes are sent as given. Methods that read data parse the reply with AnalyzeJson only after
 * AnalyzeJson.justCode accepts it, and a few first store the raw JSON text through
 * ApplicationHelper. Methods that change data return the raw JSONObject, and every request
 * exception is caught, so callers must check for null.
 */
package com.lanvavio.ccia.cmd;

import android.util.Log;

import com.lanvavio.ccia.bean.BankcardBean;
import com.lanvavio.ccia.bean.BrokerageBean;
import com.lanvavio.ccia.bean.CommissionBean;
import com.lanvavio.ccia.bean.CouponBean;
import com.lanvavio.ccia.bean.MarketDetails;
import com.lanvavio.ccia.bean.MarketEntry;
import com.lanvavio.ccia.bean.MarketOrderBean;
import com.lanvavio.ccia.bean.MessageBean;
import com.lanvavio.ccia.bean.OrderBean;
import com.lanvavio.ccia.bean.PolicyBean;
import com.lanvavio.ccia.bean.RankingsBean;
import com.lanvavio.ccia.bean.SafeSelfBean;
import com.lanvavio.ccia.bean.SelectSafeBean;
import com.lanvavio.ccia.bean.UserInfo;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.RSA;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetData {
	// 网络请求的单例模式
	private GetData() {
	}

	/**
	 * Lazily created holder for the single instance; every request method is static, so nothing
	 * here reads it.
	 */
	private static GetData instance;

	/**
	 * Creates the instance on the first call and returns the same object on each later call; there
	 * is no locking around the null check.
	 */
	public static GetData getInstance() {
		if (instance == null) {
			instance = new GetData();
		}
		return instance;
	}

	// ==========登录==========
	// 发送验证码
	public static JSONObject sendSMSVC(String mobile) {
		// Every request starts with a fresh pair list, so no parameters carry over between calls.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mobile", RSA.encoder(mobile)));
		// Stays null when getJson throws, and the empty catch below drops the exception, so a
		// failed request reaches the caller as a null return.
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("sendSMSVC", nvps);
		} catch (Exception e) {
		}
		return json;
	}

	// 注册
	public static JSONObject register(String mobile, String pwd, String msg) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mobile", RSA.encoder(mobile)));
		nvps.add(new BasicNameValuePair("password", RSA.encoder(pwd)));
		nvps.add(new BasicNameValuePair("verCode", msg));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("register", nvps);
		} catch (Exception e) {
		}
		return json;
	}

	// 重置密码
	public static JSONObject resetPassword(String mobile, String pwd, String msg) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mobile", RSA.encoder(mobile)));
		nvps.add(new BasicNameValuePair("password", RSA.encoder(pwd)));
		nvps.add(new BasicNameValuePair("verCode", msg));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("resetPassword", nvps);
		} catch (Exception e) {
		}
		return json;
	}

	// 登录
	public static JSONObject login(String mobile, String pwd) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mobile", RSA.encoder(mobile)));
		nvps.add(new BasicNameValuePair("password", RSA.encoder(pwd)));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("login", nvps);
		} catch (Exception e) {
		}
		return json;
	}

	// ==========我的==========

	// 首页获取新信息
	public static int getNewMessageCount(String agentID) {
		// Defaults to 0, so a failed request, a reply rejected by justCode and a reply with no
		// "count" key all give the same result as zero new messages.
		int count = 0;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("newMessage", nvps);
		} catch (Exception e) {
		}
		// The null check must come before justCode, since json is null whenever the request threw.
		if (json != null && AnalyzeJson.justCode(json)) {
			// optInt gives 0 when "count" is missing or not numeric.
			count = json.optInt("count");
		}
		return count;
	}

	// 获取佣金
	public static CommissionBean getCommission(String agentID) {
		CommissionBean result = null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("getCommission", nvps);
		} catch (Exception e) {
		}
		if (json != null && AnalyzeJson.justCode(json)) {
			// The full reply text is stored before parsing, so the stored copy is updated even if
			// analyzeCommission returns nothing usable.
			ApplicationHelper.saveCommission(json.toString());
			result = AnalyzeJson.analyzeCommission(json);
		}
		return result;
	}

	// 获取政策
	public static List<PolicyBean> getPolicies() {
		List<PolicyBean> result = null;
		JSONObject json = null;
		try {
			// Uses the getJson overload without a parameter list, because this request sends no
			// fields.
			json = NetworkHelper.getJson("getPolicy");
		} catch (Exception e) {
		}
		if (json != null && AnalyzeJson.justCode(json)) {
			// As in getCommission, the raw reply is stored first and then parsed into the returned
			// list; on failure nothing is stored and null is returned.
			ApplicationHelper.savePolicies(json.toString());
			result = AnalyzeJson.analyzePolicies(json);
		}
		return result;
	}

	// 获取最近信息
	public static List<MessageBean> getMessages(String agentID) {
		List<MessageBean> result = null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("listMessage", nvps);
		} catch (Exception e) {
		}
		if (json != null && AnalyzeJson.justCode(json)) {
			result = AnalyzeJson.analyzeMessages(json);
		}
		return result;
	}

	// 清空消息
	public static JSONObject clearMessage(String agentID) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("clearMessage", nvps);
		} catch (Exception e) {
		}
		return json;
	}

	// 标记消息已读
	public static JSONObject setReadedMessage(String agentID, String messageID) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		nvps.add(new BasicNameValuePair("messageID", RSA.encoder(messageID)));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("setReadedMessage", nvps);
		} catch (Exception e) {
		}
		return json;
	}

	// 获取用户信息
	public static UserInfo getAgentInfo(String agentID) {
		UserInfo result = null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("getAgentInfo", nvps);
		} catch (Exception e) {
		}
		if (json != null && AnalyzeJson.justCode(json)) {
			// 存本地
			ApplicationHelper.setUserInfo(json.toString());
			result = AnalyzeJson.analyzeUserInfo(json);
		}
		return result;
	}

	// 修改用户信息
	public static JSONObject uploadAgentInfo(String agentID, String head,
			String nickname, String realname, int sex, String mobile,
			String address) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Every profile field except head is encoded, and sex is turned into a string first (for
		// example 1 becomes "1").
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		nvps.add(new BasicNameValuePair("realName", RSA.encoder(realname)));
		nvps.add(new BasicNameValuePair("nickName", RSA.encoder(nickname)));
		nvps.add(new BasicNameValuePair("sex", RSA.encoder(sex + "")));
		nvps.add(new BasicNameValuePair("mobile", RSA.encoder(mobile)));
		nvps.add(new BasicNameValuePair("address", RSA.encoder(address)));
		// head is sent unencoded, the same way as the image strings in uploadAuthData and
		// supplyInfo.
		nvps.add(new BasicNameValuePair("head", head));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("modifyAgentInfo", nvps);
		} catch (Exception e) {
		}
		return json;
	}

	// 获取我的银行卡
	public static List<BankcardBean> getBankcard(String agentID) {
		List<BankcardBean> result = null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("getUserBankCard", nvps);
		} catch (Exception e) {
			// This is the only request method in this file that logs the caught exception, under
			// the tag "card"; it still returns null afterwards.
			Log.e("card", e.toString());
		}
		if (json != null && AnalyzeJson.justCode(json)) {
			result = AnalyzeJson.analyzeBankcards(json);
		}
		return result;
	}

	// 上传认证文件
	public static JSONObject uploadAuthData(String agentID, String positiveID,
			String backID, String handID, String other) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The agent is sent under "tblAgentID" here, not the "agentID" key used elsewhere, because
		// this request reuses "agentID" for the hand image below.
		nvps.add(new BasicNameValuePair("tblAgentID", RSA.encoder(agentID)));
		// Each image field is added only when it is non-null, so a caller can upload any subset of
		// the four images in one call.
		if (positiveID != null) {
			nvps.add(new BasicNameValuePair("positiveID", positiveID));
		}
		if (backID != null) {
			nvps.add(new BasicNameValuePair("backID", backID));
		}
		if (handID != null) {
			// handID is sent under the key "agentID".
			nvps.add(new BasicNameValuePair("agentID", handID));
		}
		if (other != null) {
			nvps.add(new BasicNameValuePair("other", other));
		}
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("uploadAuthData", nvps);
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * Uploads one supplementary image for a numbered slot through the "supplyInfo" action;
	 * productID is the slot index on the caller's side.
	 */
	public static JSONObject supplyInfo(String agentID, int productID,
			String imageID, String head) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		// The expression is evaluated left to right, so the int addition happens before the string
		// conversion: a productID of 2 gives "3", not "21". The server therefore gets a slot
		// number one higher than the caller's index.
		nvps.add(new BasicNameValuePair("num", productID + 1 + ""));
		if (imageID != null) {
			nvps.add(new BasicNameValuePair("imageID", imageID));
		}
		nvps.add(new BasicNameValuePair("imageStr", head));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("supplyInfo", nvps);
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * This overload differs only in its String productID, which it sends as "type" unchanged, and
	 * in calling "supplyInfoV2". Passing an int or a String therefore decides which action and
	 * which key are used.
	 */
	public static JSONObject supplyInfo(String agentID, String productID,
			String imageID, String head) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		nvps.add(new BasicNameValuePair("type", productID));
		if (imageID != null) {
			nvps.add(new BasicNameValuePair("imageID", imageID));
		}
		// imageStr is always added, even when head is null, unlike imageID, which is skipped when
		// it is null.
		nvps.add(new BasicNameValuePair("imageStr", head));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("supplyInfoV2", nvps);
		} catch (Exception e) {
		}
		return json;
	}

	// 获取认证文件主页数据
	public static JSONObject getAuthData(String agentID) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("getAuthData", nvps);
		} catch (Exception e) {
		}
		return json;
	}

	// 提交认证文件
	public static JSONObject submitAuthData(String agentID) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("saveAuthData", nvps);
		} catch (Exception e) {
		}
		return json;
	}

	public static RankingsBean getMonthRankings(String agentID) {
		// getMonthRankings and getTotalRankings differ only in their action name, and both parse
		// the reply with the same analyzeRankings.
		RankingsBean result = null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("mouthRank", nvps);
		} catch (Exception e) {
		}
		if (json != null && AnalyzeJson.justCode(json)) {
			result = AnalyzeJson.analyzeRankings(json);
		}
		return result;
	}

	public static RankingsBean getTotalRankings(String agentID) {
		RankingsBean result = null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("totalRank", nvps);
		} catch (Exception e) {
		}
		if (json != null && AnalyzeJson.justCode(json)) {
			result = AnalyzeJson.analyzeRankings(json);
		}
		return result;
	}

	public static JSONObject changePassword(String agentID, String oldPass,
			String newPass) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		nvps.add(new BasicNameValuePair("oldPass", RSA.encoder(oldPass)));
		nvps.add(new BasicNameValuePair("newPass", RSA.encoder(newPass)));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("accountSafe", nvps);
		} catch (Exception e) {
		}
		return json;
	}

	// ==============购买保险==============
	public static List<CouponBean> getCoupons(int pageNumber, int pageSize,
			int type) {
		List<CouponBean> result = null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// None of the paging and type values are encoded; they are sent as decimal strings, for
		// example page 1 of size 10 becomes "1" and "10".
		nvps.add(new BasicNameValuePair("pageNumber", pageNumber + ""));
		nvps.add(new BasicNameValuePair("pageSize", pageSize + ""));
		nvps.add(new BasicNameValuePair("type", type + ""));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("getPreferentialPolicy", nvps);
		} catch (Exception e) {
		}
		if (json != null && AnalyzeJson.justCode(json)) {
			result = AnalyzeJson.analyzeCoupons(json);
		}
		return result;
	}

	public static List<OrderBean> getOrders(String agentID, int pageNumber,
			int pageSize) {
		List<OrderBean> result = null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		nvps.add(new BasicNameValuePair("pageNumber", pageNumber + ""));
		nvps.add(new BasicNameValuePair("pageSize", pageSize + ""));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("getInsuranceOrderList", nvps);
		} catch (Exception e) {
		}
		if (json != null && AnalyzeJson.justCode(json)) {
			result = AnalyzeJson.analyzeOrders(json);
		}
		return result;
	}

	public static String[] getAllBackRecord(String agentID) {
		String[] result = null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("getAllBackRecordAndReflect", nvps);
		} catch (Exception e) {
		}
		if (json != null && AnalyzeJson.justCode(json)) {
			// Index 0 holds "allBackAmount" and index 1 holds "reflect". optString fills a missing
			// key with an empty string, so an accepted reply always yields two non-null entries.
			result = new String[] {
					json.optString("allBackAmount"),
					json.optString("reflect")
					};
		}
		return result;
	}

	// ==========市场==========
	public static MarketEntry getMarkets() {
		MarketEntry result = null;
		JSONObject json = null;
		try {
			// Sends no parameters, and unlike most methods here it prints the stack trace of a
			// failure before returning null.
			json = NetworkHelper.getJson("mallServiceList");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (json != null && AnalyzeJson.justCode(json)) {
			result = AnalyzeJson.analyzeMarketEntry(json);
		}
		return result;
	}

	public static MarketDetails getMarketDetails(String mallServiceID) {
		MarketDetails result = null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The service ID is encoded like an agent ID.
		nvps.add(new BasicNameValuePair("mallServiceID", RSA
				.encoder(mallServiceID)));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("getMallServiceDetail", nvps);
		} catch (Exception e) {
		}
		if (json != null && AnalyzeJson.justCode(json)) {
			result = AnalyzeJson.analyzeMarketDetails(json);
		}
		return result;
	}

	public static List<MarketOrderBean> getMarketOrders(String agentID,
			int pageNumber, int pageSize) {
		List<MarketOrderBean> result = null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		nvps.add(new BasicNameValuePair("pageNumber", pageNumber + ""));
		nvps.add(new BasicNameValuePair("pageSize", pageSize + ""));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("getOrderList", nvps);
		} catch (Exception e) {
		}
		if (json != null && AnalyzeJson.justCode(json)) {
			result = AnalyzeJson.analyzeMarketOrders(json);
		}
		return result;
	}

	public static List<BankcardBean> getSelectBanks(String agentID) {
		List<BankcardBean> result = null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("getBankList", nvps);
		} catch (Exception e) {
		}
		if (json != null && AnalyzeJson.justCode(json)) {
			result = AnalyzeJson.analyzeSelectBanks(json);
		}
		return result;
	}

	public static JSONObject addPersonCard(String agentID, String accountName,
			String cardNumber, String bankCode) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		nvps.add(new BasicNameValuePair("accountName", RSA
				.encoder(accountName)));
		nvps.add(new BasicNameValuePair("cardID", RSA.encoder(cardNumber)));
		// bankCode is sent as given, while the account name and card number are encoded.
		nvps.add(new BasicNameValuePair("bankID", bankCode));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("saveUserBankCard", nvps);
		} catch (Exception e) {
		}
		return json;
	}

	public static OrderBean getOrderDetails(String agentID,
			String insuranceOrderID) {
		OrderBean result = null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		nvps.add(new BasicNameValuePair("insuranceOrderID", RSA
				.encoder(insuranceOrderID)));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("getInsuranceOrderDetail", nvps);
		} catch (Exception e) {
		}
		if (json != null && AnalyzeJson.justCode(json)) {
			result = AnalyzeJson.analyzeOrderDetails(json);
		}
		return result;
	}

	public static JSONObject export(String agentID, String bankCardID,
			String amount) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		nvps.add(new BasicNameValuePair("bankCardID", RSA.encoder(bankCardID)));
		// The amount is sent unencoded under "withdrawalsAmount", while the two IDs are encoded.
		nvps.add(new BasicNameValuePair("withdrawalsAmount", amount));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("doWithdrawals", nvps);
		} catch (Exception e) {
		}
		return json;
	}

	public static JSONObject refresh(String versionCode) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The version code is sent as given, and "device" is always the fixed string "1"; the raw
		// reply goes back to the caller to interpret.
		nvps.add(new BasicNameValuePair("versionCode", versionCode));
		nvps.add(new BasicNameValuePair("device", "1"));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("getAppVersionList", nvps);
		} catch (Exception e) {
		}
		return json;
	}

	public static List<BrokerageBean> getBrokerages(String agentID,
			int pageSize, int pageNumber) {
		List<BrokerageBean> result = null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		// The parameters here are (pageSize, pageNumber), the reverse of getOrders and
		// getMarketOrders, so positional arguments must be checked when calling.
		nvps.add(new BasicNameValuePair("pageSize", "" + pageSize));
		nvps.add(new BasicNameValuePair("pageNumber", "" + pageNumber));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("getBackRecordList", nvps);
		} catch (Exception e) {
		}
		if (json != null && AnalyzeJson.justCode(json)) {
			result = AnalyzeJson.analyzeBrokerages(json);
		}
		return result;
	}

	/**
	 * 保险订单支付
	 */

	public static JSONObject paymentByInsuranceOrder(String agentID,
			String insuranceOrderID, String singleAddress, String linkman,
			String mobile, String payAmount, String deductibleAmount,
			int payType, String province, String city, String district,
			String sendTime) {

		// Every field, including both amounts and payType, is encoded. The pairs follow parameter
		// order except that sendTime is added before province, city and district.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		nvps.add(new BasicNameValuePair("insuranceOrderID", RSA
				.encoder(insuranceOrderID)));
		nvps.add(new BasicNameValuePair("singleAddress", RSA
				.encoder(singleAddress)));
		nvps.add(new BasicNameValuePair("linkman", RSA.encoder(linkman)));
		nvps.add(new BasicNameValuePair("mobile", RSA.encoder(mobile)));
		nvps.add(new BasicNameValuePair("payAmount", RSA.encoder(payAmount)));
		nvps.add(new BasicNameValuePair("deductibleAmount", RSA
				.encoder(deductibleAmount)));
		// payType is turned into a string before encoding, for example 2 becomes "2".
		nvps.add(new BasicNameValuePair("payType", RSA.encoder(payType + "")));
		nvps.add(new BasicNameValuePair("sendTime", RSA.encoder(sendTime)));
		nvps.add(new BasicNameValuePair("province", RSA.encoder(province)));
		nvps.add(new BasicNameValuePair("city", RSA.encoder(city)));
		nvps.add(new BasicNameValuePair("district", RSA.encoder(district)));
		
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("paymentByInsuranceOrder", nvps);
		} catch (Exception e) {
		}
		return json;
	}

	public static JSONObject paymentByMallOrder(String agentID,
			String serviceID, String cashAmount, String backAmount,
			String mobile, int payType, String mallOrderID) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		nvps.add(new BasicNameValuePair("serviceID", RSA.encoder(serviceID)));
		nvps.add(new BasicNameValuePair("cashAmount", RSA.encoder(cashAmount)));
		nvps.add(new BasicNameValuePair("backAmount", RSA.encoder(backAmount)));
		nvps.add(new BasicNameValuePair("mobile", RSA.encoder(mobile)));
		nvps.add(new BasicNameValuePair("payType", RSA.encoder(payType + "")));
		// mallOrderID is optional: when it is null the key is left out entirely instead of being
		// sent empty.
		if (mallOrderID != null) {
			nvps.add(new BasicNameValuePair("mallOrderID", RSA
					.encoder(mallOrderID)));
		}
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("paymentByMallOrder", nvps);
		} catch (Exception e) {
		}
		return json;
	}

	public static MarketOrderBean getMarketOrderDetails(String agentID,
			String mallOrderID) {
		MarketOrderBean result = null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		nvps.add(new BasicNameValuePair("mallOrderID", RSA.encoder(mallOrderID)));
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("getOrderDetails", nvps);
		} catch (Exception e) {
		}
		if (json != null && AnalyzeJson.justCode(json)) {
			result = AnalyzeJson.analyzeMarketOrderDetails(json);
		}
		return result;
	}

	public static List<SelectSafeBean> getSafeCompanys() {
		// Starts as an empty list and is replaced by null on failure. Callers get null when the
		// request failed or justCode rejected the reply, and an empty list when an accepted reply
		// has no entries.
		List<SelectSafeBean> result = new ArrayList<SelectSafeBean>();
		JSONObject json = null;
		try {
			json = NetworkHelper.getJson("getInsuCompConf");
		} catch (Exception e) {
		}
		if (json == null) {
			result = null;
		} else if (AnalyzeJson.justCode(json)) {
			// The parsed array comes from AnalyzeJson.getData, and each element is copied field by
			// field into a SelectSafeBean here, not in AnalyzeJson.
			JSONArray ja = AnalyzeJson.getData(json);
			for (int i = 0; i < ja.length(); i++) {
				// optJSONObject returns null for an element that is not an object, so every entry
				// of the array is expected to be an object.
				JSONObject jo = ja.optJSONObject(i);
				SelectSafeBean bean = new SelectSafeBean();
				bean.setId(jo.optString("configID"));
				bean.setName(jo.optString("insuranceCompanName"));
				bean.setImagePath(jo.optString("insuranceIcon"));
				bean.setNumberShang(jo.optString("businessPercent"));
				bean.setNumberJiao(jo.optString("compulsoryPercent"));
				// Only the exact string "1" marks a company as recommended; a missing key gives an
				// empty string from optString and so false.
				if ("1".equals(jo.optString("recommend"))) {
					bean.setRecommend(true);
				} else {
					bean.setRecommend(false);
				}
				result.add(bean);
			}
		} else {
			result = null;
		}
		return result;
	}

	public static SafeSelfBean getSafeSelfBean(String agentID,
			String insuranceOrderID) {
		SafeSelfBean result = null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("agentID", RSA.encoder(agentID)));
		nvps.add(new BasicNameValuePair("insuranceOrderID", RSA.encoder(insuranceOrderID)));
		JSONObject json = null;
		try {
			// This action name contains a path separator, unlike the others, and is passed to
			// getJson unchanged together with the two encoded IDs.
			json = NetworkHelper.getJson("insurance/view", nvps);
		} catch (Exception e) {
		}
		if (json != null && AnalyzeJson.justCode(json)) {
			result = AnalyzeJson.analyzeSafeSelfBean(json);
		}
		return result;
	}
}
