/*
 * Holds one market service without commission back. MarketWithoutAdapter shows its name and range,
 * and its price with a yuan sign in front.
 */
package com.lanvavio.ccia.bean;

/**
 * Market service without commission back.
 */
public class MarketWithoutBean {
	private String id;
	private String name;
	/**
	 * The price is a string, shown as received.
	 */
	private String price;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}
}
