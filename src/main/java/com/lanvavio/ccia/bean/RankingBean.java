/*
 * Holds one ranking row: a code, a name and a money amount.
 */
package com.lanvavio.ccia.bean;

/**
 * One row of the ranking.
 */
public class RankingBean {
	private String code;
	/**
	 * money is a float, so amounts with many digits can lose precision.
	 */
	private float money;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
