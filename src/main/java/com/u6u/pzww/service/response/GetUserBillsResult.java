package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.GetUserBillData;

import java.util.List;

/**
 * 我的订单列表的返回
 */
public class GetUserBillsResult extends BaseResult<List<GetUserBillData>> {
}
