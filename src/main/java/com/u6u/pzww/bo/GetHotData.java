package com.u6u.pzww.bo;

import java.io.Serializable;
import java.util.List;

/**
 * 酒店房型信息（热门、搜索结果、详情、推荐房型）
 */
public class GetHotData implements Serializable {

	private static final long serialVersionUID = 3189457217604451338L;

	public int hotelId;//酒店id
	public int houseId;//房型id
	public String hotelName;//酒店名称
	public String houseName;//房型名称
	public String hotelStar;//星级
	public String hotelArea;//商圈
	public String hotelAddress;//地址
	public String hotelTel;//电话
	public String description;//介绍
	public String facilities;//设施，以|分隔
	public String img;//缩略图
	public String[] imgs;//酒店图片
	public String[] houseTags;//房型标签：wifi、早餐、床型
	public int distance;//距离（米）
	public int sale;//单订价
	public int price;//拼房价
	public int nums;//拼够几间
	public int saleNumbers;//已售数量
	public int commentNums;//评论数量
	public float commentPoint;//评论分数
	public double lat;//纬度
	public double lng;//经度
	public List<GetHotData> items;//推荐房型
}
