/*
 * Holds one market order: id, name, time, phone, two prices and an order number as strings, plus
 * an integer status. Values pass through the setters and getters unchanged.
 */
package com.lanvavio.ccia.bean;

/**
 * One market order.
 */
public class MarketOrderBean {
	private String id;
	private String name;
	private String time;
	private String phone;
	/**
	 * Both price and priceReally are strings, so any arithmetic on them needs parsing by the
	 * caller.
	 */
	private String price;
	private String priceReally;
	/**
	 * status is a raw integer code, and this class defines no meanings for it.
	 */
	private int status;
	private String orderNumber;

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceReally() {
		return priceReally;
	}

	public void setPriceReally(String priceReally) {
		this.priceReally = priceReally;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
}
