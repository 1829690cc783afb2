/*
 * Account endpoints for the "my" module, plus local storage of the login state. The uid and token
 * live in a private SharedPreferences file, and getLoginInfo returns null when the uid is 0 or the
 * token is empty. setPassword, setTel, loginOut, getMyInfo and setHeaderFace call getLoginInfo
 * first. When it returns null they return null without any request; otherwise they put token and
 * uid ahead of their own fields. getVerifyCode, register, login and resetPassword send only their
 * arguments. login does not store anything itself, so saveLoginInfo must be called with its data
 * before the authenticated calls can work. Replies are parsed with Gson, and a null reply or parse
 * error gives null.
 */
package com.u6u.pzww.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.u6u.pzww.bo.LoginData;
import com.u6u.pzww.http.HttpTool;
import com.u6u.pzww.service.response.CommonResult;
import com.u6u.pzww.service.response.GetMyInfoResult;
import com.u6u.pzww.service.response.GetVerifyCodeResult;
import com.u6u.pzww.service.response.LoginResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的相关服务类
 */
public class MyService extends HttpTool{
	
	/**
	 * Shared instance, created lazily by getSingleton.
	 */
	private static MyService service = null;

	private static final String MODULE = "my";
	
	/**获取验证码接口地址**/
	private final static String GET_CODER_URL = "https://api.travel-app.example/" + MODULE + "/getCoder/";
	
	/**注册接口地址**/
	private final static String SET_REGISTER_URL = "https://api.travel-app.example/" + MODULE + "/setRegister/";
	
	/**登录接口地址**/
	private final static String GET_LOGIN_URL = "https://api.travel-app.example/" + MODULE + "/getLogin/";
	
	/**重置密码接口地址**/
	private final static String GET_NEW_PWD_URL = "https://api.travel-app.example/" + MODULE + "/getNewPwd/";
	
	/**更新密码接口地址**/
	private final static String SET_PWD_URL = "https://api.travel-app.example/" + MODULE + "/setPwd/";
	
	/**更新手机接口地址**/
	private final static String SET_TEL_URL = "https://api.travel-app.example/" + MODULE + "/setTel/";
	
	/**退出接口地址**/
	private final static String LOGIN_OUT_URL = "https://api.travel-app.example/" + MODULE + "/loginOut/";
	
	/**获取我的信息接口地址**/
	private final static String GET_MY_INFO_URL = "https://api.travel-app.example/" + MODULE + "/getMyInfo/";
	
	/**更新个人头像接口地址**/
	private final static String SET_HEADER_FACE_URL = "https://api.travel-app.example/" + MODULE + "/setHeaderFace/";
	
	/**
	 * Synchronized so that concurrent first calls still create one instance.
	 */
	public static synchronized MyService getSingleton(){
		if (service == null){
			service = new MyService();
		}
		
		return service;
	}

	/**
	 * 获取用户登录信息
	 * 
	 * @param context
	 * @return
	 */
	public LoginData getLoginInfo(Context context){
		SharedPreferences pre = context.getSharedPreferences(CommonUtils.PRE_LOGIN_TAB, Context.MODE_PRIVATE);
		// The defaults 0 and "" make missing keys read as logged out.
		int uid = pre.getInt(CommonUtils.PRE_UID, 0);
		String token = pre.getString(CommonUtils.PRE_TOKEN, "");
		
		// The logged-out test: uid 0 or an empty token. deleteLoginInfo writes exactly these
		// values, so after it this returns null.
		if(uid == 0 || token == null || token.isEmpty())return null;
		
		LoginData loginData = new LoginData();
		loginData.uid = uid;
		loginData.token = token;
		
		return loginData;
	}
	
	/**
	 * 用户登录信息存入本地
	 * 
	 * @param context
	 * @param loginData
	 */
	public void saveLoginInfo(Context context, LoginData loginData){
		SharedPreferences pre = context.getSharedPreferences(CommonUtils.PRE_LOGIN_TAB, Context.MODE_PRIVATE);
		SharedPreferences.Editor et = pre.edit();
		// Both values are written in one editor so that uid and token change together on commit.
		et.putInt(CommonUtils.PRE_UID, loginData.uid);
		et.putString(CommonUtils.PRE_TOKEN, loginData.token);
		// commit writes to disk synchronously and returns a success flag, which is ignored here.
		et.commit();
	}
	
	/**
	 * 用户登录信息本地删除
	 * 
	 * @param context
	 */
	public void deleteLoginInfo(Context context){
		SharedPreferences pre = context.getSharedPreferences(CommonUtils.PRE_LOGIN_TAB, Context.MODE_PRIVATE);
		SharedPreferences.Editor et = pre.edit(); 
		// Logout overwrites the keys with the logged-out values instead of removing them;
		// getLoginInfo treats either case the same.
		et.putInt(CommonUtils.PRE_UID, 0);
		et.putString(CommonUtils.PRE_TOKEN, "");
		et.commit();
	}
	
	/**
	 * 获取验证码
	 * 
	 * @param tel
	 * @return
	 */
	public GetVerifyCodeResult getVerifyCode(String tel) {
		// 请求参数集
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		// Only the phone number is sent; no login data is needed.
		params.add(new BasicNameValuePair("tel", tel));
		
		String json = doPost(GET_CODER_URL, params);
		LogUtils.debug(HttpTool.class.getSimpleName(), "getVerifyCode====>" + json);
		if(json != null){
			try{
				Gson gson = new Gson();
				return gson.fromJson(json, GetVerifyCodeResult.class);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 注册
	 * 
	 * @param tel
	 * @param coder
	 * @param pwd
	 * @return
	 */
	public CommonResult register(String tel, String coder, String pwd) {
		// 请求参数集
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("tel", tel));
		params.add(new BasicNameValuePair("coder", coder));
		// All three fields are sent as given; nothing is validated locally.
		params.add(new BasicNameValuePair("pwd", pwd));
		
		String json = doPost(SET_REGISTER_URL, params);
		LogUtils.debug(HttpTool.class.getSimpleName(), "register====>" + json);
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
	 * 登录
	 * 
	 * @param tel
	 * @param pwd
	 * @return
	 */
	public LoginResult login(String tel, String pwd) {
		// 请求参数集
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("tel", tel));
		params.add(new BasicNameValuePair("pwd", pwd));
		
		// The parsed LoginResult is returned without saving anything, so the caller decides
		// whether to pass its data to saveLoginInfo.
		String json = doPost(GET_LOGIN_URL, params);
		LogUtils.debug(HttpTool.class.getSimpleName(), "login====>" + json);
		if(json != null){
			try{
				Gson gson = new Gson();
				return gson.fromJson(json, LoginResult.class);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 重置密码
	 * 
	 * @param tel
	 * @param coder
	 * @param pwd
	 * @return
	 */
	public CommonResult resetPassword(String tel, String coder, String pwd) {
		// 请求参数集
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("tel", tel));
		params.add(new BasicNameValuePair("coder", coder));
		params.add(new BasicNameValuePair("pwd", pwd));
		
		// Same field set as register, posted to the reset endpoint.
		String json = doPost(GET_NEW_PWD_URL, params);
		LogUtils.debug(HttpTool.class.getSimpleName(), "resetPassword====>" + json);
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
	 * 更新密码
	 * 
	 * @param context
	 * @param oldpwd
	 * @param newpwd
	 * @return
	 */
	public CommonResult setPassword(Context context, String oldpwd, String newpwd) {
		// Reads the stored uid and token through the shared instance, using the preferences of the
		// given context.
		LoginData loginData = getSingleton().getLoginInfo(context);
		// Not logged in means no request at all and a null result, the same value as a network or
		// parse failure.
		if(loginData != null){
			//请求参数集
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("token", loginData.token));
			// The int uid is converted to a form value with the inherited valueOf; token and uid
			// come before the password fields.
			params.add(new BasicNameValuePair("uid", this.valueOf(loginData.uid)));
			params.add(new BasicNameValuePair("oldpwd", oldpwd));
			params.add(new BasicNameValuePair("newpwd", newpwd));
			
			String json = doPost(SET_PWD_URL, params);
			LogUtils.debug(HttpTool.class.getSimpleName(), "setPassword====>" + json);
			if(json != null){
				try{
					Gson gson = new Gson();
					return gson.fromJson(json, CommonResult.class);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * 更新手机
	 * 
	 * @param context
	 * @param tel
	 * @param coder
	 * @return
	 */
	public CommonResult setTel(Context context, String tel, String coder) {
		// The same login gate as setPassword: no stored uid and token means no request and a null
		// result.
		LoginData loginData = getSingleton().getLoginInfo(context);
		if(loginData != null){
			//请求参数集
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("token", loginData.token));
			params.add(new BasicNameValuePair("uid", this.valueOf(loginData.uid)));
			// The new phone number and its code follow the token and uid fields.
			params.add(new BasicNameValuePair("tel", tel));
			params.add(new BasicNameValuePair("coder", coder));
			
			String json = doPost(SET_TEL_URL, params);
			LogUtils.debug(HttpTool.class.getSimpleName(), "setTel====>" + json);
			if(json != null){
				try{
					Gson gson = new Gson();
					return gson.fromJson(json, CommonResult.class);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * 退出登录
	 * 
	 * @param context
	 * @return
	 */
	public CommonResult loginOut(Context context) {
		// The server-side logout is sent here, but the stored uid and token are left alone;
		// clearing them needs a separate deleteLoginInfo call.
		LoginData loginData = getSingleton().getLoginInfo(context);
		if(loginData != null){
			//请求参数集
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("token", loginData.token));
			params.add(new BasicNameValuePair("uid", this.valueOf(loginData.uid)));
			
			String json = doPost(LOGIN_OUT_URL, params);
			LogUtils.debug(HttpTool.class.getSimpleName(), "loginOut====>" + json);
			if(json != null){
				try{
					Gson gson = new Gson();
					return gson.fromJson(json, CommonResult.class);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * 获取我的信息
	 * 
	 * @param context
	 * @return
	 */
	public GetMyInfoResult getMyInfo(Context context) {
		// Sends only token and uid; a null result may mean not logged in as well as a failed
		// request.
		LoginData loginData = getSingleton().getLoginInfo(context);
		if(loginData != null){
			//请求参数集
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("token", loginData.token));
			params.add(new BasicNameValuePair("uid", this.valueOf(loginData.uid)));
			
			String json = doPost(GET_MY_INFO_URL, params);
			LogUtils.debug(HttpTool.class.getSimpleName(), "getMyInfo====>" + json);
			if(json != null){
				try{
					Gson gson = new Gson();
					return gson.fromJson(json, GetMyInfoResult.class);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * 设置用户头像
	 * 
	 * @param context
	 * @param headerFace
	 * @return
	 */
	public CommonResult setHeaderFace(Context context, String headerFace) {
		LoginData loginData = getSingleton().getLoginInfo(context);
		if(loginData != null){
			//请求参数集
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("token", loginData.token));
			params.add(new BasicNameValuePair("uid", this.valueOf(loginData.uid)));
			// The headerFace argument is posted under the field name "imgUrl".
			params.add(new BasicNameValuePair("imgUrl", headerFace));
			
			String json = doPost(SET_HEADER_FACE_URL, params);
			LogUtils.debug(HttpTool.class.getSimpleName(), "setHeaderFace====>" + json);
			if(json != null){
				try{
					Gson gson = new Gson();
					return gson.fromJson(json, CommonResult.class);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
