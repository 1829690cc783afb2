package com.u6u.pzww.bo;

import java.io.Serializable;

/**
 * 支付宝支付信息
 */
public class GetPayInfoData implements Serializable {

	private static final long serialVersionUID = 2840575012473306419L;

	public int status;//1可以支付
	public String statusMsg;//状态说明
	public String voucherAll;//"yes"表示余额已付清
	public String payCoder;//支付编号（商户订单号）
	public String rsaKey;//签名私钥
	public String partner;//合作者身份id
	public String sellerEmail;//卖家账号
	public String subject;//商品名称
	public String body;//商品详情
	public String payMoney;//支付金额
	public String notifyUrl;//回调地址
}
