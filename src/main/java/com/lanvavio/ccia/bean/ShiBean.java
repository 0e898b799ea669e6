/*
 * Holds one city, and only its name can be read back.
 */
package com.lanvavio.ccia.bean;

/**
 * City.
 */
public class ShiBean {
	private String id;
	private String name;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
