package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.GetPayInfoData;

/**
 * 支付信息的返回
 */
public class GetPayInfoResult extends BaseResult<GetPayInfoData> {
}
