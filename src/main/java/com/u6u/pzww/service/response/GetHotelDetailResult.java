package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.GetHotData;

/**
 * 酒店房型详情的返回
 */
public class GetHotelDetailResult extends BaseResult<GetHotData> {
}
