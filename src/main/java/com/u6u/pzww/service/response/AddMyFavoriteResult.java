package com.u6u.pzww.service.response;

/**
 * 添加收藏的返回
 */
public class AddMyFavoriteResult extends BaseResult<CommonResult.Data> {
}
