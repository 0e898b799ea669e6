/*
 * Holds one commission record as plain strings: name, plate number, time, free amount, back amount
 * and back type. Each is kept as received, with no parsing or checking.
 */
package com.lanvavio.ccia.bean;

/**
 * One commission record.
 */
public class BrokerageBean {
	private String name;
	private String plateNumber;
	/**
	 * The time is a string as received, and no date parsing happens here.
	 */
	private String time;
	private String freeAmount;
	private String backAmount;
	private String backType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFreeAmount() {
		return freeAmount;
	}

	public void setFreeAmount(String freeAmount) {
		this.freeAmount = freeAmount;
	}

	public String getBackAmount() {
		return backAmount;
	}

	public void setBackAmount(String backAmount) {
		this.backAmount = backAmount;
	}

	public String getBackType() {
		return backType;
	}

	public void setBackType(String backType) {
		this.backType = backType;
	}
}
