/*
 * Holds the agent's commission summary: monthly and total amounts as doubles and a percentage as a
 * float. The getters and setters do no rounding or range checks.
 */
package com.lanvavio.ccia.bean;

/**
 * Commission summary of the agent.
 */
public class CommissionBean {
	private double monthCommission;
	private double totalCommission;
	private float percentCommission;

	public double getMonthCommission() {
		return monthCommission;
	}

	public void setMonthCommission(double monthCommission) {
		this.monthCommission = monthCommission;
	}

	public double getTotalCommission() {
		return totalCommission;
	}

	public void setTotalCommission(double totalCommission) {
		this.totalCommission = totalCommission;
	}

	public float getPercentCommission() {
		return percentCommission;
	}

	public void setPercentCommission(float percentCommission) {
		this.percentCommission = percentCommission;
	}
}
