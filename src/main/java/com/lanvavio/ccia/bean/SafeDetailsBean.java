/*
 * Holds one insurance item for SafeDetailsAdapter: name, price and underwriting price, all
 * strings.
 */
package com.lanvavio.ccia.bean;

/**
 * One insurance item with its price and its underwriting price.
 */
public class SafeDetailsBean {
	private String name;
	private String price;
	/**
	 * The value "-" means there is no underwriting price, and the adapter then shows it without
	 * the yuan sign.
	 */
	private String priceHebao;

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

	public String getPriceHebao() {
		return priceHebao;
	}

	public void setPriceHebao(String priceHebao) {
		this.priceHebao = priceHebao;
	}
}
