package com.u6u.pzww.bo;

import java.io.Serializable;

/**
 * 加入拼单的小伙伴
 */
public class FriendInfo implements Serializable {

	private static final long serialVersionUID = -1938402711253607822L;

	public String face;//头像
	public String tel;//手机号码
	public int number;//拼房间数
	public String time;//加入时间
}
