package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.GetPlayBaseInfoData;

/**
 * 邀请奖励汇总的返回
 */
public class GetPlayBaseInfoResult extends BaseResult<GetPlayBaseInfoData> {
}
