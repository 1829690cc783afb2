package com.u6u.pzww.bo;

import java.io.Serializable;

/**
 * 我的收藏
 */
public class GetMyFavouriteData implements Serializable {

	private static final long serialVersionUID = -8142235600417302784L;

	public int fid;//收藏id
	public int hotelId;//酒店id
	public int houseId;//房型id
	public String img;//图片
	public String title;//标题
	public int sale;//单订价
	public int price;//成团价
	public int tuanNum;//几间成团
}
