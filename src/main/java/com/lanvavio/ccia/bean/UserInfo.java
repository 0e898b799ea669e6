package com.lanvavio.ccia.bean;

/**
 * Profile of the agent. A name of "请设置" marks a profile never filled in.
 */
public class UserInfo {
	private String id;
	private String name;
	private String nickName;
	private String mobile;
	private String address;
	private String imagePath;
	/**
	 * 0 男, 1 女, the same order as the sex picker of PersonInfoActivity.
	 */
	private int sex;
	private int authStatus;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * The sex as shown: 男 or 女, empty for another code.
	 */
	public String getSex() {
		switch (sex) {
		case 0:
			return "男";
		case 1:
			return "女";
		default:
			return "";
		}
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAuthStatus() {
		return authStatus;
	}

	public void setAuthStatus(int authStatus) {
		this.authStatus = authStatus;
	}
}
