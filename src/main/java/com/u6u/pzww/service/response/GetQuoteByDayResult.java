package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.GetQuoteByDayData;

import java.util.List;

/**
 * 门票每日报价的返回
 */
public class GetQuoteByDayResult extends BaseResult<List<GetQuoteByDayData>> {
}
