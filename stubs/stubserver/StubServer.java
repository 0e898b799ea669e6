// Stand-in of the app's server (it can't be had here): see the class comment below.
package stubserver;

import com.lanvavio.ccia.cmd.NetworkHelper;
import com.lanvavio.ccia.utils.RSA;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in of the app's server on a free loopback port. It answers the endpoints the app calls,
 * doing their work on in-memory state seeded from stubs/stubserver/data.json. Fields the app
 * sends through RSA.encoder are read with RSA.decoder.
 */
public class StubServer {

	private static final String DATA = "stubs/stubserver/data.json";
	private static final long DAY = 86400000L;
	/** Endpoints that need no agent. */
	private static final Set<String> OPEN = Set.of("sendSMSVC", "register", "resetPassword", "login", "getPolicy",
			"getAppVersionList", "getPreferentialPolicy", "mallServiceList", "getMallServiceDetail", "getBankList",
			"getInsuCompConf");
	/** Quote fields insurance/save keeps as sent and insurance/view gives back. */
	private static final String[] QUOTE = {"plateNumber", "purchaseDate", "vehiclePrice", "mobile", "configID",
			"brandModel", "engineNumber", "VIN", "seating", "name", "IDNumber", "carName", "carIDNumber", "insuredName",
			"insuredIDNumber", "driverArea", "jqxMoney", "syxMoney"};
	private static final String[] QUOTE_DATES = {"initialRegistrationDate", "startingtime", "transferDate"};
	/** Certification slots, in the order of the screen's photos. */
	private static final String[] AUTH = {"positiveID", "backID", "agentID", "other"};

	private static HttpServer server;
	private static String host;
	private static JSONObject db;
	private static final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private static final Map<String, String> smsCodes = new HashMap<String, String>();
	private static final Random random = new Random();
	private static int seq;

	/**
	 * Starts the server once (later calls give the same address), points NetworkHelper.baseUrl at
	 * it and returns that base URL.
	 */
	public static synchronized String start() {
		if (server == null) {
			try {
				load();
				HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
				s.createContext("/", StubServer::handle);
				// Started from a daemon thread, so its dispatcher thread is a daemon too and never
				// keeps the JVM alive.
				Thread t = new Thread(s::start);
				t.setDaemon(true);
				t.start();
				t.join();
				host = "http://127.0.0.1:" + s.getAddress().getPort();
				server = s;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		NetworkHelper.baseUrl = host + "/app/";
		return NetworkHelper.baseUrl;
	}

	/** Drops every change and reloads the seed data. */
	public static synchronized void reset() {
		try {
			load();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The last SMS code sent to that mobile (the SMS gateway is outside; the code is also printed). */
	public static synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/**
	 * WeChat's notice that a trade was paid (paying happens outside): the order becomes paid. False
	 * when the trade is unknown or already paid.
	 */
	public static synchronized boolean wechatPaid(String tradeNo) {
		try {
			JSONObject t = find("trades", "tradeNo", tradeNo);
			if (t == null || t.optBoolean("paid")) {
				return false;
			}
			pay(t);
			return true;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void load() throws Exception {
		db = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
		images.clear();
		JSONObject imgs = db.getJSONObject("images");
		for (String k : names(imgs)) {
			images.put(k, Base64.getMimeDecoder().decode(imgs.getString(k)));
		}
		smsCodes.clear();
		// New ids count on from here, above every seed id.
		seq = 100000;
		db.put("trades", new JSONArray());
		db.put("quotes", new JSONObject());
		days(db, now());
	}

	/** Seed times are days before now: every number under a name ending in time or date. */
	private static void days(Object o, long now) throws Exception {
		if (o instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) o).length(); i++) {
				days(((JSONArray) o).get(i), now);
			}
		} else if (o instanceof JSONObject) {
			JSONObject j = (JSONObject) o;
			for (String k : names(j)) {
				Object v = j.get(k);
				String l = k.toLowerCase();
				if (v instanceof Number && (l.endsWith("time") || l.endsWith("date"))) {
					j.put(k, now - (long) (((Number) v).doubleValue() * DAY));
				} else {
					days(v, now);
				}
			}
		}
	}

	private static void handle(HttpExchange ex) {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			Map<String, String> p = new HashMap<String, String>();
			form(ex.getRequestURI().getRawQuery(), p);
			form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			Object r = answer(ex.getRequestURI().getPath(), p);
			if (r == null) {
				status = 404;
				type = "text/plain; charset=utf-8";
				out = "Not Found".getBytes(StandardCharsets.UTF_8);
			} else if (r instanceof byte[]) {
				out = (byte[]) r;
				type = out.length > 0 && out[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
			} else {
				if (r instanceof String) {
					type = "text/html; charset=utf-8";
				}
				out = r.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = "{\"code\":\"9999\",\"message\":\"服务器错误\"}".getBytes(StandardCharsets.UTF_8);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			ex.close();
		}
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** A JSONObject (reply), a String (page), bytes (image) or null (not found). */
	private static synchronized Object answer(String path, Map<String, String> p) throws Exception {
		if (path.startsWith("/img/")) {
			return images.get(path.substring(5));
		}
		if (!path.startsWith("/app/")) {
			return null;
		}
		String name = path.substring(5);
		if (name.equals("getPreferentialPolicyContent")) {
			return page(p.get("id"));
		}
		if (OPEN.contains(name)) {
			return open(name, p);
		}
		JSONObject a = find("agents", "agentID", dec(p, name.equals("uploadAuthData") ? "tblAgentID" : "agentID"));
		if (a == null) {
			return fail("1002", "用户不存在，请重新登录");
		}
		return agent(name, a, a.getString("agentID"), p);
	}

	private static JSONObject open(String name, Map<String, String> p) throws Exception {
		String mobile = dec(p, "mobile"), pwd = dec(p, "password");
		JSONObject a = find("agents", "mobile", mobile);
		switch (name) {
		case "sendSMSVC": {
			if (!phone(mobile)) {
				return fail("请输入正确的手机号");
			}
			String code = String.format("%04d", random.nextInt(10000));
			smsCodes.put(mobile, code);
			System.out.println("[StubServer] SMS to " + mobile + ": 您的验证码是" + code);
			return ok("message", "验证码已发送");
		}
		case "register":
		case "resetPassword": {
			boolean reg = name.equals("register");
			if (!phone(mobile)) {
				return fail("请输入正确的手机号");
			}
			if (reg && a != null) {
				return fail("该手机号已注册");
			}
			if (!reg && a == null) {
				return fail("该手机号未注册");
			}
			String code = p.get("verCode");
			if (code == null || !code.equals(smsCodes.get(mobile))) {
				return fail("验证码错误");
			}
			if (empty(pwd)) {
				return fail("请输入密码");
			}
			smsCodes.remove(mobile);
			if (reg) {
				add("agents", obj("agentID", next(""), "mobile", mobile, "password", pwd, "nickName",
						"用户" + mobile.substring(7), "realName", "请设置", "sex", 0, "address", "", "authStatus", 2,
						"head", "", "auth", new JSONObject()));
				return ok("message", "注册成功");
			}
			a.put("password", pwd);
			return ok("message", "密码已重置");
		}
		case "login":
			if (a == null || pwd == null || !pwd.equals(a.optString("password"))) {
				return fail("手机号或密码错误");
			}
			return ok("agentID", RSA.encoder(a.getString("agentID")), "message", "登录成功");
		case "getPolicy": {
			JSONArray d = new JSONArray();
			for (JSONObject o : sorted(list("articles", "type", "3"), "createTime")) {
				d.put(article(o));
			}
			return ok("data", d);
		}
		case "getPreferentialPolicy": {
			JSONArray d = new JSONArray();
			for (JSONObject o : page(sorted(list("articles", "type", p.get("type")), "createTime"), p)) {
				d.put(article(o));
			}
			return ok("data", d);
		}
		case "getAppVersionList": {
			JSONObject v = null;
			for (JSONObject o : list("versions", null, null)) {
				if (o.optInt("versionCode") > num(p.get("versionCode"), 0)
						&& (v == null || o.optInt("versionCode") > v.optInt("versionCode"))) {
					v = o;
				}
			}
			if (v == null) {
				return fail("当前已是最新版本");
			}
			return ok("data", obj("version", v.optString("version"), "log", v.optJSONArray("log"), "compel",
					v.optInt("compel"), "downloadURL", v.optString("downloadURL")));
		}
		case "mallServiceList": {
			JSONArray with = new JSONArray(), without = new JSONArray();
			for (JSONObject s : list("services", null, null)) {
				JSONObject c = copy(s).put("imgUrl", url(s.optString("image")));
				c.remove("serviceDesc");
				(s.has("backPercent") ? with : without).put(c);
			}
			return ok("withBack", with, "withOutBack", without);
		}
		case "getMallServiceDetail": {
			JSONObject s = find("services", "serviceID", dec(p, "mallServiceID"));
			if (s == null) {
				return fail("服务不存在");
			}
			// MarketDetails puts its own host before the image path.
			return ok("data", copy(s).put("image", "/img/" + s.optString("image")).put("serviceDesc",
					abs(s.optString("serviceDesc"))));
		}
		case "getBankList":
			return ok("data", obj("list", db.getJSONArray("banks")));
		default: {
			JSONArray d = new JSONArray();
			for (JSONObject c : list("companies", null, null)) {
				d.put(copy(c).put("insuranceIcon", url(c.optString("icon"))));
			}
			return ok("data", d);
		}
		}
	}

	private static JSONObject agent(String name, JSONObject a, String id, Map<String, String> p) throws Exception {
		switch (name) {
		case "accountSafe": {
			String pwd = dec(p, "newPass");
			if (!a.optString("password").equals(dec(p, "oldPass"))) {
				return fail("原密码错误");
			}
			if (empty(pwd)) {
				return fail("请输入新密码");
			}
			a.put("password", pwd);
			return ok("message", "密码修改成功");
		}
		case "getCommission": {
			BigDecimal total = earned(id, Long.MIN_VALUE);
			List<JSONObject> all = list("agents", null, null);
			int lower = 0;
			for (JSONObject o : all) {
				if (earned(o.getString("agentID"), Long.MIN_VALUE).compareTo(total) < 0) {
					lower++;
				}
			}
			double percent = all.size() > 1 ? Math.round(lower * 1000.0 / (all.size() - 1)) / 10.0 : 0;
			return ok("monthCommission", earned(id, monthStart()).doubleValue(), "totalCommission",
					total.doubleValue(), "percentCommission", percent);
		}
		case "newMessage": {
			int n = 0;
			for (JSONObject m : list("messages", "agentID", id)) {
				n += m.optInt("messageStatus") == 1 ? 0 : 1;
			}
			return ok("count", n);
		}
		case "listMessage":
			return ok("data", new JSONArray(sorted(list("messages", "agentID", id), "messateDate")));
		case "setReadedMessage": {
			JSONObject m = mine("messages", "messageID", dec(p, "messageID"), id);
			if (m == null) {
				return fail("消息不存在");
			}
			m.put("messageStatus", 1);
			return ok();
		}
		case "clearMessage":
			remove("messages", "agentID", id);
			return ok("message", "消息已清空");
		case "getAgentInfo":
			return ok("data", new JSONArray().put(obj("agentID", id, "mobile", a.optString("mobile"), "realName",
					a.optString("realName"), "nickName", a.optString("nickName"), "sex", a.optInt("sex"), "address",
					a.optString("address"), "authStatus", a.optInt("authStatus"), "headURL",
					url(a.optString("head")))));
		case "modifyAgentInfo": {
			String nick = dec(p, "nickName");
			if (empty(nick)) {
				return fail("昵称不能为空");
			}
			String head = image(p.get("head"));
			a.put("nickName", nick).put("realName", nz(dec(p, "realName"))).put("sex", num(dec(p, "sex"), 0))
					.put("address", nz(dec(p, "address")));
			if (head != null) {
				a.put("head", head);
			}
			return ok("headURL", url(a.optString("head")), "message", "修改成功");
		}
		case "uploadAuthData": {
			JSONObject auth = a.optJSONObject("auth");
			if (auth == null) {
				a.put("auth", auth = new JSONObject());
			}
			boolean any = false;
			for (String slot : AUTH) {
				String img = image(p.get(slot));
				if (img != null) {
					auth.put(slot, img);
					any = true;
				}
			}
			return any ? ok("message", "上传成功") : fail("请选择要上传的照片");
		}
		case "getAuthData": {
			JSONObject auth = a.optJSONObject("auth"), d = new JSONObject();
			for (String slot : AUTH) {
				if (auth != null && auth.has(slot)) {
					d.put(slot, url(auth.getString(slot)));
				}
			}
			return ok("data", d.length() == 0 ? new JSONArray() : new JSONArray().put(d));
		}
		case "saveAuthData": {
			JSONObject auth = a.optJSONObject("auth");
			if (a.optInt("authStatus") != 2) {
				return fail("认证资料已提交，请等待审核");
			}
			if (auth == null || !auth.has("positiveID") || !auth.has("backID") || !auth.has("agentID")) {
				return fail("请先上传身份证正面、反面和手持身份证照片");
			}
			a.put("authStatus", 1);
			return ok("message", "认证资料已提交");
		}
		case "getAllBackRecordAndReflect":
			return ok("allBackAmount", fmt(earned(id, Long.MIN_VALUE)), "reflect", fmt(balance(id)));
		case "getMyBackStat":
			return ok("data", obj("allowWithdrawal", fmt(balance(id)), "curMonth", fmt(earned(id, monthStart())),
					"amountTotal", fmt(earned(id, Long.MIN_VALUE))));
		case "getBackRecordList":
			return ok("data", new JSONArray(page(sorted(list("records", "agentID", id), "backTime"), p)));
		case "mouthRank":
			return rank(a, monthStart());
		case "totalRank":
			return rank(a, Long.MIN_VALUE);
		case "doWithdrawals": {
			JSONObject c = mine("cards", "bankCardID", dec(p, "bankCardID"), id);
			BigDecimal m = amount(p.get("withdrawalsAmount"));
			if (c == null) {
				return fail("请选择您的银行卡");
			}
			if (m == null || m.signum() <= 0) {
				return fail("请输入正确的提现金额，小数点后最多两位");
			}
			if (m.compareTo(balance(id)) > 0) {
				return fail("提现金额不能大于可提现佣金");
			}
			String no = c.optString("cardNo");
			record(id, "4", m, "提现", bank(c).optString("bankName") + "尾号" + no.substring(Math.max(0, no.length() - 4)));
			return ok("message", "提现申请已提交，请留意到账");
		}
		case "getUserBankCard": {
			JSONArray d = new JSONArray();
			for (JSONObject c : list("cards", "agentID", id)) {
				String no = c.optString("cardNo");
				d.put(obj("bankCardID", c.optString("bankCardID"), "bankDesc", bank(c).optString("bankName"), "cardID",
						no.substring(Math.max(0, no.length() - 4)), "bankIcon", url(bank(c).optString("icon")),
						"bankType", 1));
			}
			return ok("data", d);
		}
		case "saveUserBankCard": {
			String holder = dec(p, "accountName"), no = dec(p, "cardID");
			if (empty(holder)) {
				return fail("请输入持卡人姓名");
			}
			if (no == null || !no.matches("\\d{16,19}")) {
				return fail("请输入正确的银行卡号");
			}
			if (find("banks", "id", p.get("bankID")) == null) {
				return fail("请选择开户银行");
			}
			if (mine("cards", "cardNo", no, id) != null) {
				return fail("该银行卡已添加");
			}
			add("cards", obj("bankCardID", next(""), "agentID", id, "bankID", p.get("bankID"), "accountName", holder,
					"cardNo", no));
			return ok("message", "添加成功");
		}
		case "userBankCard/delete": {
			int n = 0;
			for (String c : nz(dec(p, "bankCardIDs")).split(",")) {
				n += mine("cards", "bankCardID", c.trim(), id) != null ? 1 : 0;
				JSONArray cards = db.getJSONArray("cards");
				for (int i = cards.length() - 1; i >= 0; i--) {
					JSONObject o = cards.getJSONObject(i);
					if (o.optString("bankCardID").equals(c.trim()) && o.optString("agentID").equals(id)) {
						cards.remove(i);
					}
				}
			}
			return n > 0 ? ok("message", "删除成功") : fail("没有找到要删除的银行卡");
		}
		case "getOrderList": {
			JSONArray d = new JSONArray();
			for (JSONObject o : page(sorted(list("mallOrders", "agentID", id), "createTime"), p)) {
				d.put(copy(o).put("serviceName", service(o).optString("serviceName")));
			}
			return ok("data", d);
		}
		case "getOrderDetails": {
			JSONObject o = mine("mallOrders", "mallOrderID", dec(p, "mallOrderID"), id);
			return o == null ? fail("订单不存在") : ok("data", copy(o).put("serviceName", service(o).optString("serviceName")));
		}
		case "paymentByMallOrder":
			return payMall(a, id, p);
		case "supplyInfoV2": {
			String type = p.get("type"), img = image(p.get("imageStr")), qid = p.get("imageID");
			if (empty(type)) {
				return fail("照片类型错误");
			}
			if (img == null) {
				return fail("请选择照片");
			}
			JSONObject quotes = db.getJSONObject("quotes"), q = qid == null ? null : quotes.optJSONObject(qid);
			if (q == null || !q.optString("agentID").equals(id)) {
				quotes.put(qid = next("Q"), q = obj("agentID", id));
			}
			q.put(type, img);
			a.put("imageID", qid);
			return ok("imageID", qid, "message", "上传成功");
		}
		case "insurance/save":
			return save(a, id, p);
		case "getInsuranceOrderList": {
			JSONArray d = new JSONArray();
			for (JSONObject o : page(sorted(list("orders", "agentID", id), "createTime"), p)) {
				JSONObject c = company(o), pr = o.getJSONObject("price");
				// OrderBean puts its own host before the icon path.
				d.put(obj("insuranceOrderID", o.getString("insuranceOrderID"), "insuranceIcon", "/img/" + c.optString("icon"),
						"plateNumber", o.optString("plateNumber"), "jqxMoney", pr.getJSONObject("jqx").optString("money"),
						"syxMoney", pr.optString("syx"), "insuranceCompanName", c.optString("insuranceCompanName"),
						"orderStatus", o.optInt("orderStatus"), "vouchingAmount", pr.optString("auditTotal"),
						"orderAmount", o.optString("payAmount", "-")));
			}
			return ok("data", d);
		}
		case "getInsuranceOrderDetail": {
			JSONObject o = mine("orders", "insuranceOrderID", dec(p, "insuranceOrderID"), id);
			if (o == null) {
				return fail("订单不存在");
			}
			JSONObject c = company(o);
			// The quote's mobile is the car owner's; the details show the delivery phone.
			return ok("data", copy(o).put("insuranceCompanName", c.optString("insuranceCompanName"))
					.put("compulsoryPercent", c.optString("compulsoryPercent"))
					.put("businessPercent", c.optString("businessPercent")).put("mobile", o.optString("linkMobile")));
		}
		case "insurance/view": {
			JSONObject o = mine("orders", "insuranceOrderID", dec(p, "insuranceOrderID"), id);
			if (o == null) {
				return fail("订单不存在");
			}
			JSONObject d = copy(o);
			if (!d.has("driverInfos")) {
				d.put("driverInfos", new JSONArray());
			}
			return ok("data", d);
		}
		case "paymentByInsuranceOrder":
			return payInsurance(a, id, p);
		case "user/pay/getWeixinPreNo": {
			JSONObject t = mine("trades", "tradeNo", p.get("tradeNo"), id), cf = db.getJSONObject("config");
			if (t == null) {
				return fail("交易不存在");
			}
			if (t.optBoolean("paid")) {
				return fail("该订单已支付");
			}
			TreeMap<String, String> f = new TreeMap<String, String>();
			f.put("appid", cf.getString("wxAppID"));
			f.put("partnerid", cf.getString("wxMchID"));
			// In this stub the prepay id is built locally from the trade number, with no call to
			// WeChat. In WeChat Pay, the merchant server gets prepayid by calling WeChat's
			// unified-order API, so no id made here is known to WeChat.
			f.put("prepayid", "wx" + t.getString("tradeNo").substring(1));
			f.put("noncestr", Long.toHexString(random.nextLong()));
			f.put("package", "Sign=WXPay");
			f.put("timestamp", String.valueOf(now() / 1000));
			// WeChat's app-pay signature: MD5 of the sorted fields and the merchant key.
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : f.entrySet()) {
				sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
			byte[] md5 = MessageDigest.getInstance("MD5").digest(
					sb.append("key=").append(cf.getString("wxKey")).toString().getBytes(StandardCharsets.UTF_8));
			JSONObject d = new JSONObject(f).put("sign", String.format("%032X", new BigInteger(1, md5)));
			return ok("data", new JSONArray().put(d));
		}
		default:
			return null;
		}
	}

	/** A new order in status 1, or the named order set back to 1, with the agent's latest photos. */
	private static JSONObject save(JSONObject a, String id, Map<String, String> p) throws Exception {
		if (find("companies", "configID", dec(p, "configID")) == null) {
			return fail("请选择保险公司");
		}
		if (empty(dec(p, "plateNumber"))) {
			return fail("请填写车牌号");
		}
		String oid = dec(p, "insuranceOrderID");
		JSONObject o = empty(oid) ? null : mine("orders", "insuranceOrderID", oid, id);
		if (!empty(oid) && o == null) {
			return fail("订单不存在");
		}
		if (o != null && (o.optInt("orderStatus") == 3 || o.optInt("orderStatus") == 4)) {
			return fail("订单已付款，不能修改");
		}
		if (o == null) {
			add("orders", o = obj("insuranceOrderID", next("BX"), "agentID", id, "createTime", now()));
		}
		for (String k : QUOTE) {
			o.put(k, dec(p, k));
		}
		for (String k : QUOTE_DATES) {
			o.put(k, date(dec(p, k)));
		}
		o.put("compulsoryInsurance", num(dec(p, "compulsoryInsurance"), 0));
		JSONArray cov = db.getJSONArray("coverages");
		for (int i = 0; i < cov.length(); i++) {
			String k = cov.getJSONObject(i).getString("key");
			o.put(k, num(dec(p, k), 0));
		}
		JSONArray drivers;
		try {
			drivers = new JSONArray(p.get("driverInfos"));
		} catch (Exception e) {
			drivers = new JSONArray();
		}
		for (int i = 0; i < drivers.length(); i++) {
			JSONObject d = drivers.getJSONObject(i);
			if (!(d.opt("certificationDate") instanceof Number)) {
				d.put("certificationDate", date(d.optString("certificationDate")));
			}
		}
		o.put("driverInfos", drivers).put("isTransfer", "1".equals(dec(p, "isTransfer"))).put("remark", p.get("remark"))
				.put("imageID", a.optString("imageID")).put("orderStatus", 1).put("reserve2", "").put("price", price(o));
		for (String k : new String[] {"payAmount", "deductibleAmount", "address", "linkman", "linkMobile", "sendTime"}) {
			o.remove(k);
		}
		return ok("insuranceOrderID", o.getString("insuranceOrderID"), "message", "提交成功，请等待核保");
	}

	/** The quote's prices: jqx and syx as sent, ccs from config, items from the coverage table. */
	private static JSONObject price(JSONObject o) throws Exception {
		boolean jqxOn = o.optInt("compulsoryInsurance") != 0;
		BigDecimal jqx = jqxOn ? orZero(o.optString("jqxMoney")) : BigDecimal.ZERO;
		BigDecimal ccs = jqxOn ? orZero(db.getJSONObject("config").optString("ccs")) : BigDecimal.ZERO;
		BigDecimal syx = orZero(o.optString("syxMoney")), car = orZero(o.optString("vehiclePrice")), sum = BigDecimal.ZERO;
		JSONArray items = new JSONArray(), cov = db.getJSONArray("coverages");
		for (int i = 0; i < cov.length(); i++) {
			JSONObject c = cov.getJSONObject(i);
			if (o.optInt(c.getString("key")) == 0) {
				continue;
			}
			// fixed: that sum; rate: percent of the new-car price; share: percent of the items before it.
			BigDecimal m = c.has("fixed") ? orZero(c.getString("fixed"))
					: (c.has("rate") ? car : sum).multiply(orZero(c.optString("rate", c.optString("share")))).movePointLeft(2);
			sum = sum.add(m);
			items.put(obj("name", c.getString("name"), "money", fmt(m), "auditMoney", "-"));
		}
		return obj("ccs", obj("money", fmt(ccs), "auditMoney", "-"), "jqx", obj("money", fmt(jqx), "auditMoney", "-"),
				"syx", fmt(syx), "auditSyx", "-", "total", fmt(jqx.add(ccs).add(syx)), "auditTotal", "-", "items", items);
	}

	/** Only an order in status 2; the deductible at most the balance; the rest is the trade's amount. */
	private static JSONObject payInsurance(JSONObject a, String id, Map<String, String> p) throws Exception {
		JSONObject o = mine("orders", "insuranceOrderID", dec(p, "insuranceOrderID"), id);
		String province = dec(p, "province"), city = dec(p, "city"), street = dec(p, "singleAddress");
		if (o == null) {
			return fail("订单不存在");
		}
		if (o.optInt("orderStatus") != 2) {
			return fail("该订单当前不能支付");
		}
		if (empty(dec(p, "linkman"))) {
			return fail("请填写联系人");
		}
		if (!phone(dec(p, "mobile"))) {
			return fail("请填写正确的联系电话");
		}
		if (empty(province) || empty(city) || empty(street)) {
			return fail("请填写完整的派送地址");
		}
		Long send = date(dec(p, "sendTime"));
		if (send == null) {
			return fail("请选择派送日期");
		}
		BigDecimal total = orZero(o.getJSONObject("price").optString("auditTotal")), off = amount(dec(p, "deductibleAmount"));
		if (off == null) {
			return fail("抵用金额有误");
		}
		if (off.compareTo(balance(id)) > 0) {
			return fail("抵用金额不能大于可用佣金");
		}
		if (off.compareTo(total) > 0) {
			return fail("抵用金额不能大于订单金额");
		}
		BigDecimal rest = total.subtract(off), sent = amount(dec(p, "payAmount"));
		if (sent == null || sent.compareTo(rest) != 0) {
			return fail("支付金额与订单金额不符");
		}
		o.put("deductibleAmount", fmt(off)).put("payAmount", fmt(rest)).put("linkman", dec(p, "linkman"))
				.put("linkMobile", dec(p, "mobile")).put("sendTime", send)
				.put("address", province + city + nz(dec(p, "district")) + street);
		return trade(id, "I", o.getString("insuranceOrderID"), rest);
	}

	/** A new unpaid order of the service, or the named unpaid order; cash plus commission makes the price. */
	private static JSONObject payMall(JSONObject a, String id, Map<String, String> p) throws Exception {
		String oid = dec(p, "mallOrderID");
		JSONObject o = empty(oid) ? null : mine("mallOrders", "mallOrderID", oid, id);
		if (!empty(oid) && o == null) {
			return fail("订单不存在");
		}
		if (o != null && o.optInt("payStatus") != 0) {
			return fail("该订单不是待付款订单");
		}
		JSONObject s = o != null ? service(o) : find("services", "serviceID", dec(p, "serviceID"));
		if (s == null || !s.has("serviceID")) {
			return fail("服务不存在");
		}
		BigDecimal price = orZero(o != null ? o.optString("orderAmount") : s.optString("salePrice"));
		BigDecimal cash = amount(dec(p, "cashAmount")), back = amount(dec(p, "backAmount"));
		if (cash == null || back == null) {
			return fail("支付金额有误");
		}
		if (back.compareTo(balance(id)) > 0) {
			return fail("佣金抵扣不能大于可用佣金");
		}
		if (cash.add(back).compareTo(price) != 0) {
			return fail("支付金额与订单金额不符");
		}
		if (!phone(dec(p, "mobile"))) {
			return fail("请填写正确的手机号");
		}
		if (o == null) {
			add("mallOrders", o = obj("mallOrderID", next("M"), "agentID", id, "serviceID", s.getString("serviceID"),
					"orderAmount", fmt(price), "payStatus", 0, "createTime", now()));
		}
		o.put("telephone", dec(p, "mobile")).put("shifukuan", fmt(cash)).put("backAmount", fmt(back));
		return trade(id, "M", o.getString("mallOrderID"), cash);
	}

	/** A trade for the rest to pay; nothing left to pay pays the order at once. */
	private static JSONObject trade(String agentID, String kind, String orderID, BigDecimal rest) throws Exception {
		JSONObject t = obj("tradeNo", next("T" + now()), "agentID", agentID, "kind", kind, "orderID", orderID,
				"amount", fmt(rest), "paid", false);
		add("trades", t);
		if (rest.signum() == 0) {
			pay(t);
		}
		return ok("tradeNo", t.getString("tradeNo"), "orderID", orderID, "message",
				rest.signum() == 0 ? "支付成功" : "订单已生成，请完成支付");
	}

	/** Marks the trade's order paid and takes its commission deductible off the balance. */
	private static void pay(JSONObject t) throws Exception {
		t.put("paid", true);
		boolean ins = t.getString("kind").equals("I");
		JSONObject o = ins ? find("orders", "insuranceOrderID", t.getString("orderID"))
				: find("mallOrders", "mallOrderID", t.getString("orderID"));
		if (ins ? o.optInt("orderStatus") != 2 : o.optInt("payStatus") != 0) {
			return;
		}
		o.put(ins ? "orderStatus" : "payStatus", ins ? 3 : 1);
		BigDecimal off = orZero(o.optString(ins ? "deductibleAmount" : "backAmount"));
		if (off.signum() > 0) {
			record(t.getString("agentID"), "3", off, ins ? company(o).optString("insuranceCompanName")
					: service(o).optString("serviceName"), o.optString("plateNumber"));
		}
	}

	private static JSONObject rank(JSONObject a, long from) throws Exception {
		List<JSONObject> all = list("agents", null, null);
		all.sort((x, y) -> earned(y.optString("agentID"), from).compareTo(earned(x.optString("agentID"), from)));
		JSONArray top = new JSONArray();
		for (int i = 0; i < all.size() && i < 10; i++) {
			top.put(obj("rank", i + 1, "amountTotal", earned(all.get(i).optString("agentID"), from).doubleValue(),
					"nickName", all.get(i).optString("nickName")));
		}
		return ok("rank", all.indexOf(a) + 1, "amountTotal", earned(a.optString("agentID"), from).doubleValue(),
				"rankin10", top);
	}

	/** Commission credited (back types 1 and 2) to the agent since that time. */
	private static BigDecimal earned(String agentID, long from) {
		BigDecimal s = BigDecimal.ZERO;
		for (JSONObject r : list("records", "agentID", agentID)) {
			if (credit(r) && r.optLong("backTime") >= from) {
				s = s.add(orZero(r.optString("backAmount")));
			}
		}
		return s;
	}

	/** Credits less deductions (3) and withdrawals (4). */
	private static BigDecimal balance(String agentID) {
		BigDecimal s = BigDecimal.ZERO;
		for (JSONObject r : list("records", "agentID", agentID)) {
			s = credit(r) ? s.add(orZero(r.optString("backAmount"))) : s.subtract(orZero(r.optString("backAmount")));
		}
		return s;
	}

	private static boolean credit(JSONObject r) {
		return r.optString("backType").equals("1") || r.optString("backType").equals("2");
	}

	private static void record(String agentID, String type, BigDecimal m, String name, String plate) throws Exception {
		add("records", obj("agentID", agentID, "backType", type, "backAmount", fmt(m), "freeAmount", "0.00",
				"insuranceCompanName", name, "plateNumber", plate, "backTime", now()));
	}

	/** The article page BrowserActivity shows; its title becomes the screen's title. */
	private static String page(String id) {
		JSONObject o = find("articles", "discountID", id);
		if (o == null) {
			return null;
		}
		String t = o.optString("title");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h3>" + t
				+ "</h3>" + abs(o.optString("content")) + "</body></html>";
	}

	private static JSONObject article(JSONObject o) throws Exception {
		JSONObject c = copy(o).put("icon", url(o.optString("icon")));
		c.remove("content");
		return c;
	}

	/** Makes the seed's /img/ paths in HTML absolute, since the app loads it under a fake base URL. */
	private static String abs(String html) {
		return html.replace("\"/img/", "\"" + host + "/img/");
	}

	private static String url(String imageID) {
		return empty(imageID) ? "" : host + "/img/" + imageID;
	}

	/** Keeps a Base64 image and returns its id; null when nothing (valid) was sent. */
	private static String image(String base64) {
		try {
			byte[] b = Base64.getMimeDecoder().decode(nz(base64));
			if (b.length == 0) {
				return null;
			}
			String id = next("u");
			images.put(id, b);
			return id;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static JSONObject company(JSONObject o) {
		JSONObject c = find("companies", "configID", o.optString("configID"));
		return c == null ? new JSONObject() : c;
	}

	private static JSONObject service(JSONObject o) {
		JSONObject s = find("services", "serviceID", o.optString("serviceID"));
		return s == null ? new JSONObject() : s;
	}

	private static JSONObject bank(JSONObject card) {
		JSONObject b = find("banks", "id", card.optString("bankID"));
		return b == null ? new JSONObject() : b;
	}

	private static List<JSONObject> list(String table, String key, String value) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = db.optJSONArray(table);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (key == null || o.optString(key).equals(value)) {
				l.add(o);
			}
		}
		return l;
	}

	private static JSONObject find(String table, String key, String value) {
		List<JSONObject> l = value == null ? new ArrayList<JSONObject>() : list(table, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The row of that table with key = value that belongs to the agent, else null. */
	private static JSONObject mine(String table, String key, String value, String agentID) {
		for (JSONObject o : value == null ? new ArrayList<JSONObject>() : list(table, key, value)) {
			if (o.optString("agentID").equals(agentID)) {
				return o;
			}
		}
		return null;
	}

	private static void add(String table, JSONObject o) throws Exception {
		db.getJSONArray(table).put(o);
	}

	private static void remove(String table, String key, String value) throws Exception {
		JSONArray a = db.getJSONArray(table);
		for (int i = a.length() - 1; i >= 0; i--) {
			if (a.getJSONObject(i).optString(key).equals(value)) {
				a.remove(i);
			}
		}
	}

	/** Newest first by that time field. */
	private static List<JSONObject> sorted(List<JSONObject> l, String time) {
		l.sort((x, y) -> Long.compare(y.optLong(time), x.optLong(time)));
		return l;
	}

	/** The page asked by pageNumber (from 1) and pageSize. */
	private static List<JSONObject> page(List<JSONObject> l, Map<String, String> p) {
		int size = Math.max(1, num(p.get("pageSize"), 10));
		int from = (int) Math.min(l.size(), (long) (Math.max(1, num(p.get("pageNumber"), 1)) - 1) * size);
		return l.subList(from, Math.min(l.size(), from + size));
	}

	private static List<String> names(JSONObject o) {
		List<String> l = new ArrayList<String>();
		for (java.util.Iterator<String> it = o.keys(); it.hasNext();) {
			l.add(it.next());
		}
		return l;
	}

	private static JSONObject ok(Object... kv) throws Exception {
		return fill(obj("code", "1000", "message", "操作成功"), kv);
	}

	private static JSONObject fill(JSONObject o, Object... kv) throws Exception {
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JSONObject obj(Object... kv) throws Exception {
		return fill(new JSONObject(), kv);
	}

	private static JSONObject fail(String message) throws Exception {
		return fail("1001", message);
	}

	private static JSONObject fail(String code, String message) throws Exception {
		return obj("code", code, "message", message);
	}

	private static JSONObject copy(JSONObject o) throws Exception {
		return new JSONObject(o.toString());
	}

	/** An RSA-encoded field, decoded; null when missing or not decodable. */
	private static String dec(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null || v.isEmpty()) {
			return null;
		}
		try {
			return RSA.decoder(v);
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static boolean phone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** A money amount: empty is 0; null when not a number, negative or with more than two decimals. */
	private static BigDecimal amount(String s) {
		try {
			BigDecimal m = empty(s) ? BigDecimal.ZERO : new BigDecimal(s.trim());
			return m.signum() < 0 || m.stripTrailingZeros().scale() > 2 ? null : m;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static BigDecimal orZero(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	private static String fmt(BigDecimal m) {
		return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** A date the app sends as yyyy-MM-dd (or millis), as millis; null when missing. */
	private static Long date(String s) {
		if (empty(s)) {
			return null;
		}
		if (s.matches("\\d{9,}")) {
			return Long.parseLong(s);
		}
		String[] f = s.trim().split("\\D+");
		if (f.length < 3) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(num(f[0], 1970), num(f[1], 1) - 1, num(f[2], 1));
		return c.getTimeInMillis();
	}

	private static long monthStart() {
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Wall-clock time. Robolectric replaces System.currentTimeMillis() in the classes it loads with
	 * its paused clock, which starts at 1970; Date reads the real clock.
	 */
	private static long now() {
		return new Date().getTime();
	}

	private static String next(String prefix) {
		return prefix + (++seq);
	}
}
