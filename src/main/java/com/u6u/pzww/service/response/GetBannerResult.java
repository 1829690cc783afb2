package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.GetBannerData;

import java.util.List;

/**
 * 首页广告列表的返回
 */
public class GetBannerResult extends BaseResult<List<GetBannerData>> {
}
