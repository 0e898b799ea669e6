/*
 * Holds a province with its cities. getList returns the held list itself, so changes made to it
 * show through the bean.
 */
package com.lanvavio.ccia.bean;

import java.util.List;

/**
 * Province with its cities.
 */
public class ShengBean {
	private String id;
	private String name;
	private List<ShiBean> list;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ShiBean> getList() {
		return list;
	}

	public void setList(List<ShiBean> list) {
		this.list = list;
	}
}
