package com.u6u.pzww.bo;

import java.io.Serializable;
import java.util.List;

/**
 * 景点门票
 */
public class SearchTicketData implements Serializable {

	private static final long serialVersionUID = 2290735126883649953L;

	public int scenicSpotId;//景点id
	public String scenicSpot;//景点名称
	public int ticketId;//门票id
	public String ticketType;//票型
	public String address;//地址
	public String img;//图片
	public String[] imgs;//景点图片
	public double originalPrice;//原价
	public double discountPrice;//优惠价
	public int saleNums;//销售数量
	public int commentNums;//评论数量
	public float commentPoint;//评论分数
	public String htmldescription;//介绍，带HTML标签
	public String htmlnotice;//须知，带HTML标签
	public double lat;//纬度
	public double lng;//经度
	public List<SearchTicketData> items;//该景点的全部票型
}
