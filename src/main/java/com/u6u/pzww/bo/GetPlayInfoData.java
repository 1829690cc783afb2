package com.u6u.pzww.bo;

import java.io.Serializable;

/**
 * 一位受邀请的好友
 */
public class GetPlayInfoData implements Serializable {

	private static final long serialVersionUID = 8457720914408137125L;

	public String tel;//手机号码
	public String time;//注册时间
	public double money;//奖励金额
}
