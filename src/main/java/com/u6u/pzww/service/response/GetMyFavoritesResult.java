package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.GetMyFavouriteData;

import java.util.List;

/**
 * 我的收藏列表的返回
 */
public class GetMyFavoritesResult extends BaseResult<List<GetMyFavouriteData>> {
}
