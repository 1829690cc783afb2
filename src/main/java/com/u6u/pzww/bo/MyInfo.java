/*
 * Serializable holder for one account summary: two strings (avatar image and mobile number), two
 * int amounts and six int counters. Fields are public and also reached through plain get/set
 * pairs, so callers can use either; no accessor validates or derives a value.
 */
package com.u6u.pzww.bo;

import java.io.Serializable;

public class MyInfo implements Serializable{
	
    /**
     * Keep this constant unchanged so objects serialized earlier still deserialize; a different
     * value makes Java serialization reject old streams with InvalidClassException.
     */
    private static final long serialVersionUID = -1140507531478470153L;
	public String face;//头像  
	public String mobile;//手机号  
	public int money;//金额
	public int getCash;//可提现金额
	public int payNums;//待付款订单数
	public int commentNums;//待评价订单数
	public int joinBillNums;//参与饭团数
	public int sendBillNums;//已发起饭团数
	public int myBillNums;//我的饭团总数
	public int myFavorites;//我的收藏数
	
	
	public String getFace() {
		return face;
	}
	public void setFace(String face) {
		this.face = face;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public int getMoney() {
		return money;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	/**
	 * The pair is called getGetCash/setGetCash because the field itself is getCash, so bean-style
	 * tools see a property named getCash.
	 */
	public int getGetCash() {
		return getCash;
	}
	public void setGetCash(int getCash) {
		this.getCash = getCash;
	}
	public int getPayNums() {
		return payNums;
	}
	public void setPayNums(int payNums) {
		this.payNums = payNums;
	}
	public int getCommentNums() {
		return commentNums;
	}
	public void setCommentNums(int commentNums) {
		this.commentNums = commentNums;
	}
	public int getJoinBillNums() {
		return joinBillNums;
	}
	public void setJoinBillNums(int joinBillNums) {
		this.joinBillNums = joinBillNums;
	}
	public int getSendBillNums() {
		return sendBillNums;
	}
	public void setSendBillNums(int sendBillNums) {
		this.sendBillNums = sendBillNums;
	}
	public int getMyBillNums() {
		return myBillNums;
	}
	public void setMyBillNums(int myBillNums) {
		this.myBillNums = myBillNums;
	}
	public int getMyFavorites() {
		return myFavorites;
	}
	public void setMyFavorites(int myFavorites) {
		this.myFavorites = myFavorites;
	}
	
	
}
