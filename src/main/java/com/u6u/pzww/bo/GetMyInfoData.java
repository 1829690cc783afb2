/*
 * Serializable profile summary made up of an avatar, a mobile number, two money amounts as
 * doubles, and several counters. Each field is public, has a plain getter and setter, and has no
 * logic or checks.
 */
package com.u6u.pzww.bo;

import java.io.Serializable;

public class GetMyInfoData implements Serializable {

	/**
	 * Only needs to match across versions of this class. GetVersionData uses the same number,
	 * which does not link the two classes.
	 */
	private static final long serialVersionUID = -4234903649140748611L;

	//头像
	public String face;
	//手机号码
	public String mobile;
	//账户余额
	public double money;
	//提现金额
	public double getCash;
	
	//待付款
	public int payNums;
	//待点评
	public int commentNums;
	
	//我参与的拼房数量
	public int joinBillNums;
	//我发起的拼房单
	public int sendBillNums;
	//等列表数据
	public int myBillNums;
	
	/**
	 * Has no comment. Kept as a plain int count like the fields above it.
	 */
	public int myFavorites;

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

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	/**
	 * The accessor name repeats "get" because the field itself is called getCash.
	 */
	public double getGetCash() {
		return getCash;
	}

	public void setGetCash(double getCash) {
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
