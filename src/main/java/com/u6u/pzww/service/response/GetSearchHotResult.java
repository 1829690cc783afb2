package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.GetSearchHotData;

import java.util.List;

/**
 * 热门搜索词的返回
 */
public class GetSearchHotResult extends BaseResult<List<GetSearchHotData>> {
}
