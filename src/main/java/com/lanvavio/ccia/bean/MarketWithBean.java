/*
 * Holds one market service with commission back: id, name, image path, percent and range, all
 * strings passed through unchanged.
 */
package com.lanvavio.ccia.bean;

/**
 * Market service with commission back.
 */
public class MarketWithBean {
	private String id;
	private String name;
	private String imagePath;
	/**
	 * percent is a string as received, so any % sign or number formatting is left to the display.
	 */
	private String percent;
	private String range;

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

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}
}
