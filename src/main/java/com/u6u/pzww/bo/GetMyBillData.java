/*
 * Serializable record of one bill as received, holding ids, money amounts, a numeric status, an
 * image, and lists of progress entries, users and friends. Fields are public. Most have accessors,
 * but totalMoney and commentStatus have none. Nothing is computed here, and status is stored as a
 * plain int that is not checked against the codes listed beside it.
 */
package com.u6u.pzww.bo;

import java.io.Serializable;
import java.util.List;

public class GetMyBillData implements Serializable {

	/**
	 * Must stay unchanged for previously serialized bills to load.
	 */
	private static final long serialVersionUID = -7796609832562061579L;

	//订单编号
	public int billId;
	//另外一个订单编号
	public int childId;
	//订单创建时间
	public String createDay;
	//支付编号
	public String payCoder;
	//支付金额
	public double payMoney;
	//总价
	public double totalMoney;
	//订单状态：0单独拼，1未成功，2拼团成功，3未付款(已加入没付)，4已付款，5已入住，6索要返现,7已评价,8未入住[个人单独订]
	public int status;
	//点评状态：1已点评
	public int commentStatus;
	//图片
	public String img;
	//折扣（优惠）
	public int sale;
	//原价
	public int price;
	public int number;
	//订单状态描述
	public String statusInfo;
	//订单编号
	public String billCoder;
	//入住时间
	public String leaveInfo;
	//进度描述
	public List<ProcessInfo> processInfo;
	//使用日期
	public String useDay;
	//使用人
	public List<UserInfo> useList;
	//拼房成员
	public List<FriendInfo> myFriends;
	/**
	 * Stored apart from myFriends, so nothing keeps it equal to myFriends.size().
	 */
	public int friendNums;
	
	public String title;
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The int billId and the String billCoder are separate fields, and this returns only the int.
	 */
	public int getBillId() {
		return billId;
	}

	public void setBillId(int billId) {
		this.billId = billId;
	}

	public int getChildId() {
		return childId;
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

	public String getCreateDay() {
		return createDay;
	}

	public void setCreateDay(String createDay) {
		this.createDay = createDay;
	}

	/**
	 * payMoney is a double; sale and price are int, so they cannot hold fractional amounts.
	 */
	public double getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(double payMoney) {
		this.payMoney = payMoney;
	}

	/**
	 * Returns the raw code. The readable text travels separately in statusInfo, and nothing here
	 * keeps the two in step.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getSale() {
		return sale;
	}

	public void setSale(int sale) {
		this.sale = sale;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
	
	public int getNumber() {
		return number;
	}
	
	public void setNumber(int number) {
		this.number = number;
	}
	
	public String getStatusInfo() {
		return statusInfo;
	}
	
	public void setStatusInfo(String statusInfo) {
		this.statusInfo = statusInfo;
	}
	
	public String getBillCoder() {
		return billCoder;
	}
	
	public void setBillCoder(String billCoder) {
		this.billCoder = billCoder;
	}
	
	public String getLeaveInfo() {
		return leaveInfo;
	}
	
	public void setLeaveInfo(String leaveInfo) {
		this.leaveInfo = leaveInfo;
	}
	
	/**
	 * Returns the list reference itself, which may be null.
	 */
	public List<ProcessInfo> getProcessInfo() {
		return processInfo;
	}
	
	public void setProcessInfo(List<ProcessInfo> processInfo) {
		this.processInfo = processInfo;
	}

	public String getUseDay() {
		return useDay;
	}

	public void setUseDay(String useDay) {
		this.useDay = useDay;
	}
	
	public List<UserInfo> getUseList() {
		return useList;
	}
	
	public void setUseList(List<UserInfo> useList) {
		this.useList = useList;
	}
	
	public int getFriendNums() {
		return friendNums;
	}
	
	public void setFriendNums(int friendNums) {
		this.friendNums = friendNums;
	}
	
	public List<FriendInfo> getMyFriends() {
		return myFriends;
	}
	
	public void setMyFriends(List<FriendInfo> myFriends) {
		this.myFriends = myFriends;
	}

	public String getPayCoder() {
		return payCoder;
	}

	public void setPayCoder(String payCoder) {
		this.payCoder = payCoder;
	}

}
