/*
 * Holds the WeChat pay request values the server returns, all as strings. The values pass through
 * unchanged, so the sign still matches the other values exactly as they were received.
 */
package com.lanvavio.ccia.bean;

/**
 * WeChat pay request values from the server.
 */
public class WechatBean {
	private String appID;
	private String mchID;
	private String prepayID;
	private String nonceStr;
	/**
	 * packageValue holds the request's package value. package is a Java keyword, so it cannot be
	 * the field name.
	 */
	private String packageValue;
	private String sign;
	private String timeStamp;

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getMchID() {
		return mchID;
	}

	public void setMchID(String mchID) {
		this.mchID = mchID;
	}

	public String getPrepayID() {
		return prepayID;
	}

	public void setPrepayID(String prepayID) {
		this.prepayID = prepayID;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}

	public String getPackageValue() {
		return packageValue;
	}

	public void setPackageValue(String packageValue) {
		this.packageValue = packageValue;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
}
