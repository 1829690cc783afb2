package com.u6u.pzww.service.response;

/**
 * 上传文件的返回，data.imgUrl为文件地址
 */
public class FileUploadResult extends BaseResult<FileUploadResult.Data> {

	public static class Data extends CommonResult.Data {
		public String imgUrl;
	}
}
