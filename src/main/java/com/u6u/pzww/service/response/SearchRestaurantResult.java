package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.SearchRestaurantData;

import java.util.List;

/**
 * 餐厅列表的返回
 */
public class SearchRestaurantResult extends BaseResult<List<SearchRestaurantData>> {
}
