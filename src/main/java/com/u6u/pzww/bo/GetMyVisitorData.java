package com.u6u.pzww.bo;

import java.io.Serializable;

/**
 * 我的游客（入住人）
 */
public class GetMyVisitorData implements Serializable {

	private static final long serialVersionUID = 1907326618283497265L;

	public int mid;//游客id
	public String name;//姓名
	public String tel;//手机号码
	public String memo;//身份证号码
	public int iDefault;//1为默认游客
	public boolean select;//界面上是否选中，仅客户端使用

	public String getName() {
		return name;
	}
}
