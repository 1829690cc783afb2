/*
 * Serializable bean for one order awaiting payment: order code, title, use day, quantity, pay
 * amount, status code and an error text. Public fields and matching get/set pairs give two equal
 * ways in, and no setter checks its input.
 */
package com.u6u.pzww.bo;

import java.io.Serializable;

/**
 * 付款  订单 
 * 
 */
public class PayBillInfo implements Serializable{

	
	/**
	 * Fixed so that serialized instances stay readable after the class changes.
	 */
	private static final long serialVersionUID = -5054865093293606784L;
	public String billCoder;//订单号
	public String title; //标题
	public String useDay;//用餐日期
	public int number;//订单数量
	/**
	 * Double amount, like the prices in SearchRestaurantData.MealInfo.
	 */
	public double payMoney;//付款金额
	/**
	 * A bare int with no constants or checks here, so any value is accepted.
	 */
	public int status;//订单状态
	/**
	 * Carries text alongside the other fields; nothing in this class sets it.
	 */
	public String errorStr;//错误信息
	public String getBillCoder() {
		return billCoder;
	}
	public void setBillCoder(String billCoder) {
		this.billCoder = billCoder;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUseDay() {
		return useDay;
	}
	public void setUseDay(String useDay) {
		this.useDay = useDay;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public double getPayMoney() {
		return payMoney;
	}
	public void setPayMoney(double payMoney) {
		this.payMoney = payMoney;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getErrorStr() {
		return errorStr;
	}
	public void setErrorStr(String errorStr) {
		this.errorStr = errorStr;
	}
	

}
