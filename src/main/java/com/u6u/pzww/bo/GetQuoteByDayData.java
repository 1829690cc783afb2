package com.u6u.pzww.bo;

import java.io.Serializable;

/**
 * 门票某一天的报价
 */
public class GetQuoteByDayData implements Serializable {

	private static final long serialVersionUID = -7032815667294385020L;

	public String day;//日期
	public String week;//星期
	public double discountPrice;//优惠价
}
