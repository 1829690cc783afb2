/*
 * Serializable booking entry for one room choice. It holds a count defaulting to 1, a pay type,
 * the buyers, a use day, amounts, the chosen day's price entry, a flag for whether the pay type
 * may change, a local id and visitors. The constructor that takes a GetPriceByDayData stamps lId
 * with the current time. The no-arg one leaves lId at 0 and priceByDayModel null.
 */
package com.u6u.pzww.bo;

import java.io.Serializable;
import java.util.List;

public class HotelLiveInfo implements Serializable {

	private static final long serialVersionUID = -6325920774254489504L;
	
	//数量
	public int nums = 1;
	//支付类型（0无效单,1单独订,2拼订单）
	public int payType;
	//此数组用来确定是谁购买的
	public int[] myUser;
	//入住时间
	public String useDay;
	//支付金额
	public double payMoney;
	//总价
	public double totalMoney;
	//房型
	public GetPriceByDayData priceByDayModel;
	//拼房类型是否可以更改
	public boolean canChangePayType = false;
	//本地标识，取创建时的时间戳
	public long lId;
	/**
	 * Null until set, because it has no default.
	 */
	public List<GetMyVisitorData> visitorList;
	
	/**
	 * Leaves lId 0, nums 1 and canChangePayType false.
	 */
	public HotelLiveInfo() {
	}
	
	public HotelLiveInfo(GetPriceByDayData priceByDayModel) {
		// Milliseconds since the epoch, so two entries built in the same millisecond get equal lId
		// values.
		this.lId = System.currentTimeMillis();
		// Keeps the reference, so later changes to that day entry show here and are serialized
		// with this object.
		this.priceByDayModel = priceByDayModel;
	}

	public long getlId() {
		return lId;
	}

	public void setlId(long lId) {
		this.lId = lId;
	}

	public int getNums() {
		return nums;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}
	
	/**
	 * Returns the array itself, so changes made by the caller change this object.
	 */
	public int[] getMyUser() {
		return myUser;
	}

	public void setMyUser(int[] myUser) {
		this.myUser = myUser;
	}

	/**
	 * Amounts are doubles here, as in GetMyBillData.
	 */
	public double getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(double payMoney) {
		this.payMoney = payMoney;
	}

	public double getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(double totalMoney) {
		this.totalMoney = totalMoney;
	}
	
	public GetPriceByDayData getPriceByDayModel() {
		return priceByDayModel;
	}

	public void setPriceByDayModel(GetPriceByDayData priceByDayModel) {
		this.priceByDayModel = priceByDayModel;
	}
	
	public String getUseDay() {
		return useDay;
	}

	public void setUseDay(String useDay) {
		this.useDay = useDay;
	}

	public boolean isCanChangePayType() {
		return canChangePayType;
	}

	public void setCanChangePayType(boolean canChangePayType) {
		this.canChangePayType = canChangePayType;
	}

	public List<GetMyVisitorData> getVisitorList() {
		return visitorList;
	}

	public void setVisitorList(List<GetMyVisitorData> visitorList) {
		this.visitorList = visitorList;
	}

}
