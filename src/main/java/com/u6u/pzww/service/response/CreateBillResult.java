package com.u6u.pzww.service.response;

/**
 * 创建订单的返回，data.payCoder为支付编号
 */
public class CreateBillResult extends BaseResult<CreateBillResult.Data> {

	public static class Data extends CommonResult.Data {
		public String payCoder;
	}
}
