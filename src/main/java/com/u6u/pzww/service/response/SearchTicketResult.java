package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.SearchTicketData;

import java.util.List;

/**
 * 门票列表的返回
 */
public class SearchTicketResult extends BaseResult<List<SearchTicketData>> {
}
