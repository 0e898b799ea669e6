/*
 * Carries one order's details: an id, plate and company name, and an image path turned into an
 * absolute URL. It also holds price and percentage fields kept as text, an int status, an order
 * code, date and time strings, contact data, a remark and a reason. Two lists complete it: syxList
 * of strings and safeDetailsList of SafeDetailsBean. setImagePath is the only setter that changes
 * its argument, and no method here parses, checks or totals the prices.
 */
package com.lanvavio.ccia.bean;

import java.util.List;

/** 
 * @Description: 订单详情
 */
public class OrderBean {

	/**
	 * Holds status constants. OVER_TIME is a String, while the status field below is an int, so
	 * nothing in this class compares the two.
	 */
	public static class Status {
		public static final String OVER_TIME = "overTime";// 已过时
	}

	private String id;
	private String imagePath;
	private String safeCompany;
	private String plate;
	/**
	 * Every price and percentage field is a String, so any arithmetic needs parsing first.
	 * priceTotal is stored as given, not summed from the other prices.
	 */
	private String priceJqx;
	private String percentJqx;
	private String priceSyx;
	private String percentSyx;
	private String priceHebao;
	private String priceShifukuan;
	/**
	 * Defaults to 0 until setStatus runs.
	 */
	private int status;
	private String orderCode;
	private String orderDate;
	private String time;
	/**
	 * Both list fields start null, and their setters keep the caller's reference without copying,
	 * so later changes to that list show through the getter.
	 */
	private List<String> syxList;
	private String priceJqxHb;
	private String priceSyxHb;
	private String priceCcs;
	private String priceCcsHb;
	private String orderAddress;
	private String orderPhone;
	private String orderContact;
	private String remark;
	private String priceDiyong;
	private List<SafeDetailsBean> safeDetailsList;
	private String priceTotal;
	private String reason;

	public String getOrderAddress() {
		return orderAddress;
	}

	public void setOrderAddress(String orderAddress) {
		this.orderAddress = orderAddress;
	}


	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getOrderPhone() {
		return orderPhone;
	}

	public void setOrderPhone(String orderPhone) {
		this.orderPhone = orderPhone;
	}

	public String getOrderContact() {
		return orderContact;
	}

	public void setOrderContact(String orderContact) {
		this.orderContact = orderContact;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPercentJqx() {
		return percentJqx;
	}

	public void setPercentJqx(String percentJqx) {
		this.percentJqx = percentJqx;
	}

	public String getPercentSyx() {
		return percentSyx;
	}

	public void setPercentSyx(String percentSyx) {
		this.percentSyx = percentSyx;
	}

	public String getPriceJqxHb() {
		return priceJqxHb;
	}

	public void setPriceJqxHb(String priceJqxHb) {
		this.priceJqxHb = priceJqxHb;
	}

	public String getPriceSyxHb() {
		return priceSyxHb;
	}

	public void setPriceSyxHb(String priceSyxHb) {
		this.priceSyxHb = priceSyxHb;
	}

	public String getPriceCcs() {
		return priceCcs;
	}

	public void setPriceCcs(String priceCcs) {
		this.priceCcs = priceCcs;
	}

	public String getPriceCcsHb() {
		return priceCcsHb;
	}

	public void setPriceCcsHb(String priceCcsHb) {
		this.priceCcsHb = priceCcsHb;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = "http://ccia.example" + imagePath;
	}

	public String getSafeCompany() {
		return safeCompany;
	}

	public void setSafeCompany(String safeCompany) {
		this.safeCompany = safeCompany;
	}

	public String getPlate() {
		return plate;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	public String getPriceJqx() {
		return priceJqx;
	}

	public void setPriceJqx(String priceJqx) {
		this.priceJqx = priceJqx;
	}

	public String getPriceSyx() {
		return priceSyx;
	}

	public void setPriceSyx(String priceSyx) {
		this.priceSyx = priceSyx;
	}

	public String getPriceHebao() {
		return priceHebao;
	}

	public void setPriceHebao(String priceHebao) {
		this.priceHebao = priceHebao;
	}

	public String getPriceShifukuan() {
		return priceShifukuan;
	}

	public void setPriceShifukuan(String priceShifukuan) {
		this.priceShifukuan = priceShifukuan;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<String> getSyxList() {
		return syxList;
	}

	public void setSyxList(List<String> syxList) {
		this.syxList = syxList;
	}

	public String getPriceDiyong() {
		return priceDiyong;
	}

	public void setPriceDiyong(String priceDiyong) {
		this.priceDiyong = priceDiyong;
	}
	public List<SafeDetailsBean> getSafeDetailsList() {
		return safeDetailsList;
	}
	public void setSafeDetailsList(List<SafeDetailsBean> safeDetailsList) {
		this.safeDetailsList = safeDetailsList;
	}
	public String getPriceTotal() {
		return priceTotal;
	}
	public void setPriceTotal(String priceTotal) {
		this.priceTotal = priceTotal;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

}
