/*
 * Groups two lists of market items, one of MarketWithBean and one of MarketWithoutBean. The
 * setters keep the caller's list references and the getters hand the same references back.
 */
package com.lanvavio.ccia.bean;

import java.util.List;

public class MarketEntry {
	private List<MarketWithBean> listWith;
	private List<MarketWithoutBean>  listWithout;
	public List<MarketWithBean> getListWith() {
		return listWith;
	}
	public void setListWith(List<MarketWithBean> listWith) {
		this.listWith = listWith;
	}
	public List<MarketWithoutBean> getListWithout() {
		return listWithout;
	}
	public void setListWithout(List<MarketWithoutBean> listWithout) {
		this.listWithout = listWithout;
	}

}
