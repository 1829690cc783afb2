package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.LoginData;

/**
 * 登录的返回
 */
public class LoginResult extends BaseResult<LoginData> {
}
