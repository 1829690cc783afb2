package com.u6u.pzww.service.response;

/**
 * 操作类接口的返回：data.status为1表示操作成功，否则data.msg为原因
 */
public class CommonResult extends BaseResult<CommonResult.Data> {

	public static class Data {
		public int status;
		public String msg;
	}
}
