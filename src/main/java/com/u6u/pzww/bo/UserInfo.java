package com.u6u.pzww.bo;

import java.io.Serializable;

/**
 * 订单的使用人（入住人）
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 4672118502917369451L;

	public String name;//姓名
	public String tel;//手机号码
	public String remark;//身份证号码
}
