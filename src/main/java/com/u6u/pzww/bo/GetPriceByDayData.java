/*
 * One day's price entry, holding the weekday label, date, price, discount and a status code. Three
 * helpers read it. isNormal checks the weekday label against five fixed labels. isAvailable
 * accepts status 1 to 3. getStatusName maps status 1 to 7 to display labels.
 */
package com.u6u.pzww.bo;

import java.io.Serializable;

public class GetPriceByDayData implements Serializable {

	private static final long serialVersionUID = 4440033220211594249L;

	/**
	 * Five weekday labels matched by exact string equality, so labels with spaces or another form
	 * never match.
	 */
	private static final String[] normal = {"周一", "周二", "周三", "周四", "周五"};
	
	//星期
	public String week;
	//日期
	public String day;
	//拼房说明
	public String tuanInfo;
	//需要发起几次拼房
	public int leaveTuan;
	//建议购买几间
	public int leaveMax;
	//价格
	public int price;
	//折扣（优惠）
	public float diss;
	//状态
	public int status;
	
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public String getTuanInfo() {
		return tuanInfo;
	}
	public void setTuanInfo(String tuanInfo) {
		this.tuanInfo = tuanInfo;
	}
	public int getLeaveTuan() {
		return leaveTuan;
	}
	public void setLeaveTuan(int leaveTuan) {
		this.leaveTuan = leaveTuan;
	}
	public int getLeaveMax() {
		return leaveMax;
	}
	public void setLeaveMax(int leaveMax) {
		this.leaveMax = leaveMax;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public float getDiss() {
		return diss;
	}
	public void setDiss(float diss) {
		this.diss = diss;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * week must be non-null, because equals is called on it. For example, "周三" returns true, while
	 * "周六" finishes the loop and returns false.
	 */
	public boolean isNormal() {
		boolean result = false;

		for (int i = 0; i < normal.length; i++) {
			if(this.week.equals(normal[i])){
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Covers the same three codes that getStatusName labels as ways to join.
	 */
	public boolean isAvailable() {
		return status == 1 || status == 2 || status == 3;
	}
	
	/**
	 * Any status outside 1 to 7, such as 0, falls through the switch and returns "".
	 */
	public String getStatusName() {
		String name = "";
		
		switch (status) {
			case 1:
				name = "发起拼";
				break;
			case 2:
				name = "立即拼";
				break;
			case 3:
				name = "抱大腿";
				break;
			case 4:
				name = "拼完了";
				break;
			case 5:
				name = "无报价";
				break;
			case 6:
				name = "已过期";
				break;
			case 7:
				name = "已下架";
				break;
		}
		
		return name;
	}
}
