/*
 * Two authenticated calls for the play module. Each reads the stored uid and token through
 * MyService and returns null without a request when no login is stored. Otherwise it posts token
 * and uid and parses the reply with Gson, with null on a null reply or a parse error.
 * BASE_INVITE_URL is a public constant with a trailing "uid=" for callers to append a uid.
 */
package com.u6u.pzww.service;

import android.content.Context;

import com.google.gson.Gson;
import com.u6u.pzww.bo.LoginData;
import com.u6u.pzww.http.HttpTool;
import com.u6u.pzww.service.response.GetPlayBaseInfoResult;
import com.u6u.pzww.service.response.GetPlayInfosResult;
import com.u6u.pzww.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 玩首页相关服务类
 */
public class PlayService extends HttpTool{
	/**邀请码URL**/
	public final static String BASE_INVITE_URL = "http://api.travel-app.example//?uid=";
	
	/**
	 * Lazily created shared instance.
	 */
	private static PlayService service = null;

	private static final String MODULE = "play";
	
	/**获取玩首页基本信息接口地址**/
	private final static String GET_PLAY_BASE_INFO_URL = "https://api.travel-app.example/" + MODULE + "/getBaseInfo/";
	
	/**获取玩首页已下单信息接口地址**/
	private final static String GET_PLAY_INFO_URL = "https://api.travel-app.example/" + MODULE + "/getInfos/";
	
	/**
	 * Synchronized so that one instance is created even under concurrent first calls.
	 */
	public static synchronized PlayService getSingleton(){
		if (service == null){
			service = new PlayService();
		}
		
		return service;
	}
	
	/**
	 * 获取玩首页基本信息
	 * 
	 * @return
	 */
	public GetPlayBaseInfoResult getPlayBaseInfo(Context context){
		// The login state comes from MyService's preferences, so logging out there also stops
		// these calls.
		LoginData loginData = MyService.getSingleton().getLoginInfo(context);
		if(loginData != null){
			//请求参数集
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("token", loginData.token));
			params.add(new BasicNameValuePair("uid", this.valueOf(loginData.uid)));

			// The request body is only token and uid; no other filter is sent.
			String json = doPost(GET_PLAY_BASE_INFO_URL, params);
			LogUtils.debug(HttpTool.class.getSimpleName(), "getPlayBaseInfo====>" + json);
			
			if(json != null){
				try{
					Gson gson = new Gson();
					return gson.fromJson(json, GetPlayBaseInfoResult.class);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * 获取玩首页已下单信息
	 * 
	 * @return
	 */
	public GetPlayInfosResult getPlayInfos(Context context){
		// Same login gate and fields as getPlayBaseInfo, posted to a different endpoint.
		LoginData loginData = MyService.getSingleton().getLoginInfo(context);
		if(loginData != null){
			//请求参数集
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("token", loginData.token));
			params.add(new BasicNameValuePair("uid", this.valueOf(loginData.uid)));

			String json = doPost(GET_PLAY_INFO_URL, params);
			LogUtils.debug(HttpTool.class.getSimpleName(), "getPlayInfos====>" + json);
			
			if(json != null){
				try{
					Gson gson = new Gson();
					return gson.fromJson(json, GetPlayInfosResult.class);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
}
