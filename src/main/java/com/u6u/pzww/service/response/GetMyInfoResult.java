package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.GetMyInfoData;

/**
 * 我的信息的返回
 */
public class GetMyInfoResult extends BaseResult<GetMyInfoData> {
}
