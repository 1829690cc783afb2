/*
 * Uploads a local file with the logged-in user's token and uid and parses the reply with Gson, or
 * downloads a URL to a local path; both go through inherited HttpTool helpers. uploadFile returns
 * null when there is no login data, the reply is null or parsing fails. downloadFile needs no
 * login and returns doGetFile's result unchanged.
 */
package com.u6u.pzww.service;

import android.content.Context;

import com.google.gson.Gson;
import com.u6u.pzww.bo.LoginData;
import com.u6u.pzww.http.HttpTool;
import com.u6u.pzww.service.response.FileUploadResult;
import com.u6u.pzww.utils.LogUtils;

/**
 * 文件上传下载服务类
 */
public class FileService extends HttpTool {
	private static final String IMAGE_UPLOAD_URL = "https://api.hotel-app.example/my/uploadImg/";
	private static final String MODULE = "my";
	private static FileService service = null;
	
	public static synchronized FileService getSingleton(){
		if(service==null){
			service = new FileService();
		}
		
		return service;
	}
	
	/**
	 * 上传文件
	 * @param context 上下文
	 * @param srcPath 文件路径
	 * @return
	 */
	public FileUploadResult uploadFile(Context context, String srcPath) {
		LoginData loginData = MyService.getSingleton().getLoginInfo(context);
		// No upload is attempted without login data.
		if (loginData == null) {
			return null;
		}
        // token and uid are passed to doPostFile as separate arguments rather than as a list of
        // form fields.
        String response = doPostFile(IMAGE_UPLOAD_URL,loginData.token,loginData.uid,srcPath);
        LogUtils.debug("HttpTool", "uploadFile====>"+response);
        FileUploadResult fileUploadResult = null;
        if (response != null) {
        	try {
        		Gson gson = new Gson();
        		fileUploadResult = gson.fromJson(response, FileUploadResult.class);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        
        return fileUploadResult;
    }
	
	/**
	 * 下载文件
	 * @param url 文件URL
	 * @param savePath 保存文件的本地路径
	 * @return
	 */
	public boolean downloadFile(String url, String savePath) {
		// Unlike uploadFile, this makes no login check.
		return doGetFile(url, savePath);
	}
}
