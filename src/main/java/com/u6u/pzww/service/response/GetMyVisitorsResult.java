package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.GetMyVisitorData;

import java.util.List;

/**
 * 游客列表的返回
 */
public class GetMyVisitorsResult extends BaseResult<List<GetMyVisitorData>> {
}
