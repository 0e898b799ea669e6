/*
 * Holds one insurance company for the quote picker: id, name, image path, two percent strings and
 * a recommend flag, all passed through the setters unchanged.
 */
package com.lanvavio.ccia.bean;

/**
 * Insurance company to pick for a quote, with its commercial and compulsory percents.
 */
public class SelectSafeBean {
	private String id;
	private String name;
	private String imagePath;
	/**
	 * numberShang is the commercial percent and numberJiao the compulsory one. Each is a string
	 * shown as received.
	 */
	private String numberShang;
	private String numberJiao;
	/**
	 * recommend starts false for a new bean until setRecommend changes it.
	 */
	private boolean recommend;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getNumberShang() {
		return numberShang;
	}

	public void setNumberShang(String numberShang) {
		this.numberShang = numberShang;
	}

	public String getNumberJiao() {
		return numberJiao;
	}

	public void setNumberJiao(String numberJiao) {
		this.numberJiao = numberJiao;
	}

	public boolean isRecommend() {
		return recommend;
	}

	public void setRecommend(boolean recommend) {
		this.recommend = recommend;
	}
}
