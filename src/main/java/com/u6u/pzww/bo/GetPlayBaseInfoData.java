package com.u6u.pzww.bo;

import java.io.Serializable;

/**
 * 邀请奖励汇总
 */
public class GetPlayBaseInfoData implements Serializable {

	private static final long serialVersionUID = -5930178364415926270L;

	public double totalMoney;//奖励总额
	public int totalPeople;//邀请人数
}
