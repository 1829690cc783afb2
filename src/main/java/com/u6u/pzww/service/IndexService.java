/*
 * Wraps four endpoints of the index module. Each method builds a form parameter list, posts it
 * through the inherited doPost, logs the raw reply and parses it with Gson into a typed result. A
 * null reply or any parse exception yields null, so callers must null-check every result. None of
 * these calls reads or sends stored login data. One lazily created instance is shared through
 * getSingleton.
 */
package com.u6u.pzww.service;

import com.google.gson.Gson;
import com.u6u.pzww.http.HttpTool;
import com.u6u.pzww.service.response.CommonResult;
import com.u6u.pzww.service.response.GetBannerResult;
import com.u6u.pzww.service.response.GetDepotResult;
import com.u6u.pzww.service.response.GetHotResult;
import com.u6u.pzww.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 首页及基础数据相关服务类
 */
public class IndexService extends HttpTool{
	
	/**
	 * Shared instance, created on the first getSingleton call and kept for the life of the
	 * process.
	 */
	private static IndexService service = null;

	private static final String MODULE = "index";
	
	/**轮播接口地址**/
	private final static String GET_BANNER_URL = "https://api.travel-app.example/" + MODULE + "/getBanner/";
	
	/**热点信息接口地址**/
	private final static String GET_HOT_URL = "https://api.travel-app.example/" + MODULE + "/getHot/";
		
	/**设置用户星座接口地址**/
	private final static String SET_MY_SIGN_URL = "https://api.travel-app.example/" + MODULE + "/setMySign/";
	
	/**省市区列表接口地址**/
	private final static String GET_DEPOT_URL = "https://api.travel-app.example/" + MODULE + "/getDepot/";
	
	/**
	 * Synchronized on the class so that two threads racing on the first call still end up with one
	 * shared instance.
	 */
	public static synchronized IndexService getSingleton(){
		if (service == null){
			service = new IndexService();
		}
		
		return service;
	}
	
	/**
	 * 获取轮播首页图
	 * 
	 * @return
	 */
	public GetBannerResult getBanner(){
		//请求参数集
		List<NameValuePair> params = new LinkedList<NameValuePair>();

		// The banner request carries an empty parameter list, so it posts no form fields.
		String json = doPost(GET_BANNER_URL, params);
		// The log tag is HttpTool's simple name rather than this class's, so these lines group
		// with other HTTP logging.
		LogUtils.debug(HttpTool.class.getSimpleName(), "getBanner====>" + json);
		
		// A null reply and a Gson failure both end at the final return null, so callers cannot
		// tell a network problem from a malformed body.
		if(json != null){
			try{
				Gson gson = new Gson();
				return gson.fromJson(json, GetBannerResult.class);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 获取热点信息
	 * 
	 * @return
	 */
	public GetHotResult getHot(int depotId){
		//请求参数集
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		// The int is turned into a form value through the inherited valueOf before posting.
		params.add(new BasicNameValuePair("depotId", this.valueOf(depotId)));
		
		String json = doPost(GET_HOT_URL, params);
		LogUtils.debug(HttpTool.class.getSimpleName(), "getHot====>" + json);
		
		if(json != null){
			try{
				Gson gson = new Gson();
				return gson.fromJson(json, GetHotResult.class);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 设置用户星座
	 * 
	 * @param sign
	 * @return
	 */
	public CommonResult setMySign(String sign) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		// The sign string is sent exactly as given, with no check for null or empty.
		params.add(new BasicNameValuePair("sign", sign));
		
		String json = doPost(SET_MY_SIGN_URL, params);
		LogUtils.debug(HttpTool.class.getSimpleName(), "setMySign====>" + json);
		
		if(json != null){
			try{
				Gson gson = new Gson();
				return gson.fromJson(json, CommonResult.class);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 获取省市区列表
	 * 
	 * @return
	 */
	public GetDepotResult getDepot(){
		//请求参数集
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		
		// Like getBanner, this posts an empty parameter list.
		String json = doPost(GET_DEPOT_URL, params);
		LogUtils.debug(HttpTool.class.getSimpleName(), "getDepot====>" + json);
		
		if(json != null){
			try{
				Gson gson = new Gson();
				return gson.fromJson(json, GetDepotResult.class);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
}
