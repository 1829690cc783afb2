package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.GetMyBillMoneyData;

import java.util.List;

/**
 * 收入/支出记录的返回
 */
public class GetMyBillMoneysResult extends BaseResult<List<GetMyBillMoneyData>> {
}
