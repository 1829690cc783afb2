package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.GetPlayInfoData;

import java.util.List;

/**
 * 受邀请好友列表的返回
 */
public class GetPlayInfosResult extends BaseResult<List<GetPlayInfoData>> {
}
