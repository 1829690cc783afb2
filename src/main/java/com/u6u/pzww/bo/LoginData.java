package com.u6u.pzww.bo;

import java.io.Serializable;

/**
 * 登录结果，也是本地保存的登录信息
 */
public class LoginData implements Serializable {

	private static final long serialVersionUID = 6208146931127408793L;

	public int status;//1登录成功
	public String msg;//提示信息
	public int uid;//用户id
	public String token;//登录令牌
}
