package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.GetSearchParamsData;

/**
 * 酒店筛选条件的返回
 */
public class GetSearchParamsResult extends BaseResult<GetSearchParamsData> {
}
