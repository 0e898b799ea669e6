/*
 * Holds one preferential policy as the server sends it, mostly as strings, plus a clicked flag
 * kept on the device. The values pass through the setters unchanged, with no parsing.
 */
package com.lanvavio.ccia.bean;

/**
 * One preferential policy. clicked marks a policy opened in this session.
 */
public class PolicyBean {
	private String content;
	private String createTime;
	private String discountID;
	private String hash;
	private String icon;
	private String reserve1;
	private String reserve2;
	/**
	 * This is an ordinary String instance field, not the static final long that Java serialization
	 * looks for, so it has no effect on serialization.
	 */
	private String serialVersionUID;
	private String title;
	private String type;
	private String userId;
	/**
	 * timeLong is a string kept beside createTime, and nothing here converts one into the other.
	 */
	private String timeLong;
	/**
	 * clicked starts false for every new bean, and only setClicked changes it.
	 */
	private boolean clicked;

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDiscountID() {
		return discountID;
	}

	public void setDiscountID(String discountID) {
		this.discountID = discountID;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setReserve1(String reserve1) {
		this.reserve1 = reserve1;
	}

	public void setReserve2(String reserve2) {
		this.reserve2 = reserve2;
	}

	public void setSerialVersionUID(String serialVersionUID) {
		this.serialVersionUID = serialVersionUID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTimeLong() {
		return timeLong;
	}

	public void setTimeLong(String timeLong) {
		this.timeLong = timeLong;
	}

	public boolean isClicked() {
		return clicked;
	}

	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}
}
