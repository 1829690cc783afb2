package com.u6u.pzww.bo;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索餐厅返回信息
 * 
 */
public class SearchRestaurantData implements Serializable{

	private static final long serialVersionUID = -5821853263774344119L;
	
    public int restaurantId;//餐厅id
    public String  name;//餐厅名称
    public String img;//图片
    /**
     * Plain degrees; map code multiplies by 1E6 to build GeoPoint values.
     */
    public double lat;//纬度
    public double lng;//经度
    public String address; //地址
    public String tel;//电话号码
    public String notice;//公告，纯文本
    public String htmlnotice; //公告，带HTML标签，在网页上使用
    public float commentPoint;//评论分数
    public int commentNums;//评论数量
    public List<MealInfo> items;//菜单
    public String[] imgs;//饭店介绍图片 
    /**
     * Inner (non-static) class, so each MealInfo holds a reference to its enclosing
     * SearchRestaurantData and cannot be created or serialized without one.
     */
    public class MealInfo implements Serializable{
	private static final long serialVersionUID = -7803707533971792482L;
		public int mealId;//菜单id
    	public String mealType; //川菜
    	public double originalPrice;//原价
    	public double discountPrice;//折扣价
    	public String description; //描述
    	public int  saleNums;//销售数量
    	public int restaurantId;//餐厅id
    	public String htmldescription;//带标签描述
     }
    
}
