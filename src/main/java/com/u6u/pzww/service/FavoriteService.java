/*
 * Client for the user's favorites: listing, adding and deleting them. Each method reads the login
 * data from MyService and returns null without a request when it is missing. Otherwise it posts
 * token, uid and its own fields through the inherited doPost and parses the reply with Gson. A
 * null reply or a parse error also yields null. The shared instance comes from the lazily created
 * singleton.
 */
package com.u6u.pzww.service;

import android.content.Context;

import com.google.gson.Gson;
import com.u6u.pzww.bo.LoginData;
import com.u6u.pzww.http.HttpTool;
import com.u6u.pzww.service.response.AddMyFavoriteResult;
import com.u6u.pzww.service.response.CommonResult;
import com.u6u.pzww.service.response.GetMyFavoritesResult;
import com.u6u.pzww.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的收藏服务类
 */
public class FavoriteService extends HttpTool {
	private static final String GET_MY_FAVORITES_URL = "https://api.hotel-app.example/my/getMyFavorites/";
	private static final String ADD_MY_FAVORITE_URL = "https://api.hotel-app.example/my/addMyFavorite/";
	private static final String DEL_MY_FAVORITE_URL = "https://api.hotel-app.example/my/delMyFavorite/";
	private static final String MODULE = "my";
	private static FavoriteService service = null;
	/**
	 * Synchronized so the first concurrent calls still produce a single instance.
	 */
	public static synchronized FavoriteService getSingleton(){
		if(service==null){
			service = new FavoriteService();
		}
		
		return service;
	}
	
	/**
	 * 获取我的收藏列表
	 * @param context 上下文
	 * @return
	 */
	public GetMyFavoritesResult getMyFavorites(Context context){
		GetMyFavoritesResult result = null;
		LoginData loginData = MyService.getSingleton().getLoginInfo(context);
		if (loginData != null) {
			List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("token", loginData.token));
			nameValuePairs.add(new BasicNameValuePair("uid", String.valueOf(loginData.uid)));
			// Asks for page 1 with a page size of 10000, so the whole list is expected in one
			// reply; callers have no paging parameters.
			nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(1)));
			nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(10000)));
			String response = doPost(GET_MY_FAVORITES_URL, nameValuePairs);
			LogUtils.debug("HttpTool", "getMyFavorites====>" + response);
	        if (response != null) {
	        	try {
	        		Gson gson = new Gson();
	        		result = gson.fromJson(response, GetMyFavoritesResult.class);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
		}
		return result;
	}
	
	/**
	 * 添加我的收藏
	 * @param context 上下文
	 * @param hotelId 酒店ID
	 * @param houseId 房型ID
	 * @return
	 */
	public AddMyFavoriteResult addMyFavorite(Context context, int hotelId, int houseId){
		AddMyFavoriteResult result = null;
		LoginData loginData = MyService.getSingleton().getLoginInfo(context);
		if (loginData != null) {
			List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("token", loginData.token));
			nameValuePairs.add(new BasicNameValuePair("uid", String.valueOf(loginData.uid)));
			// type is fixed at 2 for every favorite added here; only hotelId and houseId come from
			// the caller.
			nameValuePairs.add(new BasicNameValuePair("type", String.valueOf(2)));
			nameValuePairs.add(new BasicNameValuePair("hotelId", String.valueOf(hotelId)));
			nameValuePairs.add(new BasicNameValuePair("houseId", String.valueOf(houseId)));
			String response = doPost(ADD_MY_FAVORITE_URL, nameValuePairs);
			LogUtils.debug("HttpTool", "addMyFavorite====>" + response);
	        if (response != null) {
	        	try {
	        		Gson gson = new Gson();
	        		result = gson.fromJson(response, AddMyFavoriteResult.class);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
		}
		return result;
	}
	
	/**
	 * 删除我的收藏
	 * @param context 上下文
	 * @param fid 收藏ID
	 * @return
	 */
	public CommonResult deleteMyFavorite(Context context, int fid){
		CommonResult result = null;
		LoginData loginData = MyService.getSingleton().getLoginInfo(context);
		if (loginData != null) {
			List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("token", loginData.token));
			nameValuePairs.add(new BasicNameValuePair("uid", String.valueOf(loginData.uid)));
			// fid is the favorite record's own id, sent as a decimal string.
			nameValuePairs.add(new BasicNameValuePair("fid", String.valueOf(fid)));
			String response = doPost(DEL_MY_FAVORITE_URL, nameValuePairs);
			LogUtils.debug("HttpTool", "deleteMyFavorite====>" + response);
	        if (response != null) {
	        	try {
	        		Gson gson = new Gson();
	        		result = gson.fromJson(response, CommonResult.class);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
		}
		return result;
	}
}
