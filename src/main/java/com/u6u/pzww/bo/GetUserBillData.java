package com.u6u.pzww.bo;

import java.io.Serializable;
import java.util.List;

/**
 * 我的拼单中的一个订单
 */
public class GetUserBillData implements Serializable {

	private static final long serialVersionUID = -3374620318554718892L;

	public String type;//产品类型：hotel、ticket、dining
	public String img;//图片
	public String title;//标题（门票为"景点.票型"）
	public String sn;//订单号
	public String createTime;//下单时间
	public String payCoder;//支付编号
	public int status;//订单状态，0待付款
	public double voucher;//已用余额
	public List<GetMyBillData> bill;//订单明细
}
