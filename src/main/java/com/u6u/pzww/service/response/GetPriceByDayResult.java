package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.GetPriceByDayData;

import java.util.List;

/**
 * 每日房价列表的返回
 */
public class GetPriceByDayResult extends BaseResult<List<GetPriceByDayData>> {
}
