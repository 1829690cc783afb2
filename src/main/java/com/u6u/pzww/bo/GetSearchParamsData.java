package com.u6u.pzww.bo;

import java.io.Serializable;
import java.util.List;

/**
 * 酒店筛选条件，各id为""表示不限
 */
public class GetSearchParamsData implements Serializable {

	private static final long serialVersionUID = 1603381240665473959L;

	public List<AreaInfo> area;//区域
	public List<StarInfo> star;//星级
	public List<PriceInfo> priceArea;//价格区间
	public List<OrderInfo> order;//排序

	public static class AreaInfo implements Serializable {
		private static final long serialVersionUID = -560219640735613512L;
		public String areaId;
		public String title;
	}

	public static class StarInfo implements Serializable {
		private static final long serialVersionUID = 3320683386410651720L;
		public String starId;
		public String title;
	}

	public static class PriceInfo implements Serializable {
		private static final long serialVersionUID = -8833092160722306731L;
		public String priceAreaId;
		public String title;
	}

	public static class OrderInfo implements Serializable {
		private static final long serialVersionUID = 7417806950126148842L;
		public String orderId;
		public String title;
	}
}
