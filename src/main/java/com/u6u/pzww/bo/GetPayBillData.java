package com.u6u.pzww.bo;

import java.io.Serializable;
import java.util.List;

/**
 * 待支付的拼单：房型基本信息和各条订单
 */
public class GetPayBillData implements Serializable {

	private static final long serialVersionUID = -1278530916625364517L;

	public BasicInfo base;
	public List<HourseInfo> data;

	public static class BasicInfo implements Serializable {

		private static final long serialVersionUID = 6633054151740239458L;

		public String hotelName;//酒店名称
		public String houseName;//房型名称
		public String img;//图片
		public String[] tags;//房型标签：wifi、早餐、床型
		public double voucher;//可用余额
	}

	/**
	 * 一条待支付订单，字段同PayBillInfo
	 */
	public static class HourseInfo extends PayBillInfo {

		private static final long serialVersionUID = -4693315012870356240L;
	}
}
