package com.u6u.pzww.bo;

import java.io.Serializable;

/**
 * 收入/支出记录
 */
public class GetMyBillMoneyData implements Serializable {

	private static final long serialVersionUID = 5521867740923130657L;

	public String description;//说明
	public double money;//金额，支出为负
	public String coder;//拼单号
	public String time;//时间
}
