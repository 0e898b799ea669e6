/*
 * Plain holder for a coupon's url, text, image path and two time strings, set and read without
 * conversion.
 */
package com.lanvavio.ccia.bean;

/**
 * One coupon or activity. url holds the discount id the detail page is opened with.
 */
public class CouponBean {
	private String url;
	private String content;
	private String imagePath;
	private String time;
	/**
	 * timeLong is kept as a string beside time, and nothing here converts one into the other.
	 */
	private String timeLong;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTimeLong() {
		return timeLong;
	}

	public void setTimeLong(String timeLong) {
		this.timeLong = timeLong;
	}
}
