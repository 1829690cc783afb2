package com.u6u.pzww.service.response;

/**
 * 接口返回的公共结构：status为1表示请求成功，否则msg为错误信息；data随接口而定
 */
public class BaseResult<T> {

	public int status;
	public String msg;
	public T data;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}
}
