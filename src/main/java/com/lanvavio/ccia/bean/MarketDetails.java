/*
 * Describes one market product as Strings: id, name, description, image path, sale price and
 * service range. Only two setters change their input. An empty description is stored as null, and
 * an image path gets a fixed host in front. The rest store values unchanged.
 */
package com.lanvavio.ccia.bean;

import com.lanvavio.ccia.utils.ApplicationHelper;

/** 
 * @Description: 产品详情
 */
public class MarketDetails {
	private String id;
	/**
	 * 产品描述
	 */
	private String serviceDesc;
	/**
	 * 服务名称
	 */
	private String serviceName;
	/**
	 * 图片连接
	 */
	private String imagePath;
	/**
	 * 销售价
	 */
	private String salePrice;
	/**
	 * 服务范围
	 */
	private String serviceRange;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getServiceDesc() {
		return serviceDesc;
	}

	public void setServiceDesc(String serviceDesc) {
		// A description that ApplicationHelper.isEmpty counts as empty is stored as null, so
		// readers of getServiceDesc get null in place of that value.
		if (ApplicationHelper.isEmpty(serviceDesc)) {
			this.serviceDesc = null;
		} else {
			this.serviceDesc = serviceDesc;
		}
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = "http://ccia.example" + imagePath;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public String getServiceRange() {
		return serviceRange;
	}

	public void setServiceRange(String serviceRange) {
		this.serviceRange = serviceRange;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}


}
