package com.u6u.pzww.service.response;

/**
 * 获取验证码的返回
 */
public class GetVerifyCodeResult extends BaseResult<CommonResult.Data> {
}
