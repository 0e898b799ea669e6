package com.lanvavio.ccia.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.lanvavio.ccia.bean.CommissionBean;
import com.lanvavio.ccia.bean.DriverBean;
import com.lanvavio.ccia.bean.PolicyBean;
import com.lanvavio.ccia.bean.SafeSelfBean;
import com.lanvavio.ccia.bean.UserInfo;
import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.DataSave;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide state and small checks. The signed-in agent's data lives in the "user" store, which
 * sign-out clears; the settings live in the "setting" store. Cached replies are the server's JSON
 * text, parsed back with AnalyzeJson.
 */
public class ApplicationHelper {
	private static final String USER = "user", SETTING = "setting";
	/** The quote in progress, kept in memory only. */
	private static SafeSelfBean safeSelfBean;

	private static String read(String file, String key) {
		return DataSave.getInstance().Read(file, key, "");
	}

	private static void save(String file, String key, String value) {
		DataSave.getInstance().Save(file, key, value);
	}

	public static String getAgentId() {
		return read(USER, "agentId");
	}

	public static void setAgentId(String agentId) {
		save(USER, "agentId", agentId);
	}

	public static boolean isLogined() {
		return !isEmpty(getAgentId());
	}

	public static boolean isFirstOpen() {
		return read(SETTING, "opened").length() == 0;
	}

	public static void setOpened() {
		save(SETTING, "opened", "1");
	}

	public static boolean getVoice() {
		return Boolean.parseBoolean(read(SETTING, "voice"));
	}

	public static void setVoice(boolean on) {
		save(SETTING, "voice", String.valueOf(on));
	}

	public static boolean getShake() {
		return Boolean.parseBoolean(read(SETTING, "shake"));
	}

	public static void setShake(boolean on) {
		save(SETTING, "shake", String.valueOf(on));
	}

	public static void saveCommission(String json) {
		save(USER, "commission", json);
	}

	/** Null when nothing is cached. */
	public static CommissionBean getCommission() {
		JSONObject j = AnalyzeJson.toJSONObject(read(USER, "commission"));
		return j == null ? null : AnalyzeJson.analyzeCommission(j);
	}

	public static void savePolicies(String json) {
		save(USER, "policies", json);
	}

	/** Null when nothing is cached. */
	public static List<PolicyBean> getPolicies() {
		JSONObject j = AnalyzeJson.toJSONObject(read(USER, "policies"));
		return j == null ? null : AnalyzeJson.analyzePolicies(j);
	}

	public static void setUserInfo(String json) {
		save(USER, "userInfo", json);
	}

	/** Null when nothing is cached. */
	public static UserInfo getUserInfo() {
		JSONObject j = AnalyzeJson.toJSONObject(read(USER, "userInfo"));
		return j == null ? null : AnalyzeJson.analyzeUserInfo(j);
	}

	/** Signs out: forgets the agent id and everything cached for that agent. */
	public static void clearUserInfo() {
		DataSave.getInstance().clearData(USER);
	}

	public static SafeSelfBean getSafeSelfBean() {
		return safeSelfBean;
	}

	public static void setSafeSelfBean(SafeSelfBean bean) {
		safeSelfBean = bean;
	}

	/** Null, blank or the text "null" (a JSON null read as text). */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0 || s.equals("null");
	}

	/** An 11-digit mainland mobile number. */
	public static boolean isPhoneNum(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	/** An 18-character ID (17 digits and a digit or X) or an old 15-digit one. */
	public static boolean isIdCard(String s) {
		return s != null && s.matches("\\d{17}[\\dXx]|\\d{15}");
	}

	/** An amount (0 or more) with at most two decimals. */
	public static boolean isMoney(String s) {
		return s != null && s.matches("\\d+(\\.\\d{1,2})?");
	}

	/** The amount in the text; empty or unreadable text counts as 0. */
	public static BigDecimal toMoney(String s) {
		try {
			return new BigDecimal(s);
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	/** The drivers as a JSON array, with the keys AnalyzeJson.analyzeSafeSelfBean reads back. */
	public static String driverToJson(List<DriverBean> list) {
		JSONArray array = new JSONArray();
		try {
			for (DriverBean db : list) {
				JSONObject jb = new JSONObject();
				jb.put("driverName", db.getJsry());
				jb.put("drivingNumber", db.getJszh());
				jb.put("certificationDate", db.getLzrq());
				jb.put("driveType", db.getJzlx());
				array.put(jb);
			}
		} catch (JSONException e) {
		}
		return array.toString();
	}

	/** The image as Base64 JPEG text for an upload field; null when there is no image. */
	public static String disposeImage(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** Opens the dialer with the number filled in. */
	public static void callPhone(Activity activity, String phone) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	/** Opens the update's download link in the browser. */
	public static void download(String url, Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
