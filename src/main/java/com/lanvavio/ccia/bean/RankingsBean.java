/*
 * Holds a ranking list of RankingBean entries together with the caller's own amount, the leading
 * amount and a code. The amounts are floats, so they carry float rounding.
 */
package com.lanvavio.ccia.bean;

import java.util.List;

public class RankingsBean {
	private float myMoney;
	private float noOneMoney;
	private String myCode;
private List<RankingBean> list;

public List<RankingBean> getList() {
	return list;
}

public void setList(List<RankingBean> list) {
	this.list = list;
}
public float getMyMoney() {
	return myMoney;
}
public void setMyMoney(float myMoney) {
	this.myMoney = myMoney;
}
public float getNoOneMoney() {
	return noOneMoney;
}
public void setNoOneMoney(float noOneMoney) {
	this.noOneMoney = noOneMoney;
}

public String getMyCode() {
	return myCode;
}

public void setMyCode(String myCode) {
	this.myCode = myCode;
}
}
