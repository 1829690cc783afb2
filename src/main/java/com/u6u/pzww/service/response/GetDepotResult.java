package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.GetDepotData;

import java.util.List;

/**
 * 目的地列表的返回
 */
public class GetDepotResult extends BaseResult<List<GetDepotData>> {
}
