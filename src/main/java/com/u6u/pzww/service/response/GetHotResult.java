package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.GetHotData;

import java.util.List;

/**
 * 酒店房型列表的返回
 */
public class GetHotResult extends BaseResult<List<GetHotData>> {
}
