package com.u6u.pzww.service.response;

/**
 * 新增、编辑游客的返回
 */
public class EditMyVisitorResult extends BaseResult<CommonResult.Data> {
}
