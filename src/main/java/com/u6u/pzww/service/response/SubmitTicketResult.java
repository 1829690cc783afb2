package com.u6u.pzww.service.response;

/**
 * 门票、餐厅下单的返回，data.payCoder为支付编号
 */
public class SubmitTicketResult extends BaseResult<CreateBillResult.Data> {
}
