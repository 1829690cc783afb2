package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.GetPayBillData;

/**
 * 待支付拼单的返回
 */
public class GetPayBillResult extends BaseResult<GetPayBillData> {
}
