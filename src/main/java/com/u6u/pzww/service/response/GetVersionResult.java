package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.GetVersionData;

/**
 * 最新版本的返回
 */
public class GetVersionResult extends BaseResult<GetVersionData> {
}
