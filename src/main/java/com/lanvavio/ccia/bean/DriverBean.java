/*
 * Holds one driver entry as four plain strings, three of them described by their own comments plus
 * jzlx. Each setter stores its argument unchanged and nothing is checked or converted.
 */
package com.lanvavio.ccia.bean;

public class DriverBean {
	/**
	 * 驾驶人员姓名
	 */
	private String jsry;
	/**
	 * 驾驶证号
	 */
	private String jszh;
	/**
	 * 领证日期
	 */
	private String lzrq;
	private String jzlx;

	
public String getJsry() {
		return jsry;
	}

	public void setJsry(String jsry) {
		this.jsry = jsry;
	}

	public String getJszh() {
		return jszh;
	}

	public void setJszh(String jszh) {
		this.jszh = jszh;
	}

	public String getLzrq() {
		return lzrq;
	}

	public void setLzrq(String lzrq) {
		this.lzrq = lzrq;
	}

	public String getJzlx() {
		return jzlx;
	}

	public void setJzlx(String jzlx) {
		this.jzlx = jzlx;
	}
}
