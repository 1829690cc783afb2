/*
 * Client for order requests: creating orders, reading payment details and payment serial numbers,
 * commenting on orders, listing income and expense records and orders, and sending payment
 * vouchers. Every request method follows one pattern. It reads the login data from MyService and
 * returns null without any network call when that is null. Otherwise it builds form fields
 * starting with token and uid, posts them to a fixed URL through the inherited doPost, and parses
 * the reply with Gson into the matching result type. A null reply or a parse failure also yields
 * null and the exception is only printed, so null means either not logged in or failed.
 */
package com.u6u.pzww.service;

import android.content.Context;

import com.google.gson.Gson;
import com.u6u.pzww.bo.LoginData;
import com.u6u.pzww.http.HttpTool;
import com.u6u.pzww.service.response.CommonResult;
import com.u6u.pzww.service.response.CreateBillResult;
import com.u6u.pzww.service.response.GetMyBillMoneysResult;
import com.u6u.pzww.service.response.GetPayBillResult;
import com.u6u.pzww.service.response.GetPayInfoResult;
import com.u6u.pzww.service.response.GetUserBillsResult;
import com.u6u.pzww.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的订单服务类
 */
public class BillService extends HttpTool {
	private static final String CREATE_BILL_URL = "https://api.hotel-app.example/my/createBill/";
	private static final String GET_PAY_BILL_URL = "https://api.hotel-app.example/my/getPayBill/";
	private static final String GET_PAY_INFO_URL = "https://api.hotel-app.example/my/getPayInfo/";
	private static final String CREATE_BILL_COMMENT_URL = "https://api.hotel-app.example/my/createBillComment/";
	private static final String GET_MY_BILL_MONEYS_URL = "https://api.hotel-app.example/my/getMyBillMoneys/";
	private static final String SEND_PAY_VOUCHER_URL = "https://api.hotel-app.example/my/sendPayVoucher/";
	private static final String GET_USER_BILLS_URL = "https://api.hotel-app.example/my/getUserBills/";
	
	private static final String MODULE = "my";
	private static BillService service = null;
	/**
	 * Synchronized so that concurrent first calls cannot create two instances; every later call
	 * returns the same object.
	 */
	public static synchronized BillService getSingleton(){
		if(service==null){
			service = new BillService();
		}
		
		return service;
	}
	
	/**
	 * 创建我的订单
	 * @param context 上下文
	 * @param hotelId 酒店ID
	 * @param houseId 房型ID
	 * @param receipt 入住状态
	 * @param info 入住人信息
	 * @return
	 */
	public CreateBillResult createBill(Context context, int hotelId, int houseId, int receipt, String info){
		// Logs the parameters before the login check, so this line runs even when no request is
		// sent.
		LogUtils.debug("HttpTool", "createBill====>"+"hotelId："+hotelId+"，houseId："+houseId+"，receipt："+receipt+"，info："+info);
		CreateBillResult result = null;
		LoginData loginData = MyService.getSingleton().getLoginInfo(context);
		// Without login data no request is made and null is returned.
		if (loginData != null) {
			List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("token", loginData.token));
			// uid is numeric in the login data and converted with String.valueOf; the other int
			// arguments are converted the same way, e.g. hotelId 12 is sent as "12".
			nameValuePairs.add(new BasicNameValuePair("uid", String.valueOf(loginData.uid)));
			nameValuePairs.add(new BasicNameValuePair("hotelId", String.valueOf(hotelId)));
			nameValuePairs.add(new BasicNameValuePair("houseId", String.valueOf(houseId)));
			nameValuePairs.add(new BasicNameValuePair("receipt", String.valueOf(receipt)));
			nameValuePairs.add(new BasicNameValuePair("info", info));
			String response = doPost(CREATE_BILL_URL, nameValuePairs);
			LogUtils.debug("HttpTool", "createBill====>" + response);
	        // A null reply skips parsing and leaves result null.
	        if (response != null) {
	        	try {
	        		Gson gson = new Gson();
	        		result = gson.fromJson(response, CreateBillResult.class);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
		}
		return result;
	}
	
	/**
	 * 获取订单支付信息
	 * @param context 上下文
	 * @param payCoder 支付订单号
	 * @return
	 */
	public GetPayBillResult getPayBill(Context context, String payCoder){
		GetPayBillResult result = null;
		LoginData loginData = MyService.getSingleton().getLoginInfo(context);
		if (loginData != null) {
			List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("token", loginData.token));
			nameValuePairs.add(new BasicNameValuePair("uid", String.valueOf(loginData.uid)));
			// payCoder is passed as given, with no conversion or null check.
			nameValuePairs.add(new BasicNameValuePair("payCoder", payCoder));
			String response = doPost(GET_PAY_BILL_URL, nameValuePairs);
			LogUtils.debug("HttpTool", "getPayBill====>" + response);
	        if (response != null) {
	        	try {
	        		Gson gson = new Gson();
	        		result = gson.fromJson(response, GetPayBillResult.class);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
		}
		return result;
	}
	
	/**
	 * 获取订单支付流水号
	 * @param context 上下文
	 * @param type 支付类型
	 * @param payCoder 支付令牌
	 * @param voucher 支付凭证
	 * @return
	 */
	public GetPayInfoResult getPayInfo(Context context, int type, String payCoder, String voucher){
		GetPayInfoResult result = null;
		LoginData loginData = MyService.getSingleton().getLoginInfo(context);
		if (loginData != null) {
			List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("token", loginData.token));
			nameValuePairs.add(new BasicNameValuePair("uid", String.valueOf(loginData.uid)));
			// type is sent as its decimal string; payCoder and voucher are passed as given.
			nameValuePairs.add(new BasicNameValuePair("type", String.valueOf(type)));
			nameValuePairs.add(new BasicNameValuePair("payCoder", payCoder));
			nameValuePairs.add(new BasicNameValuePair("voucher", voucher));
			String response = doPost(GET_PAY_INFO_URL, nameValuePairs);
			LogUtils.debug("HttpTool", "getPayInfo====>" + response);
	        if (response != null) {
	        	try {
	        		Gson gson = new Gson();
	        		result = gson.fromJson(response, GetPayInfoResult.class);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
		}
		return result;
	}
	
	/**
	 * 给订单评论
	 * @param context 上下文
	 * @param billId 订单ID
	 * @param childId 订单子记录ID
	 * @param content 点评内容
	 * @param health 环境评分
	 * @param service 服务评分
	 * @param tools 设备评分
	 * @param address 位置评分
	 * @param imgs 图片，可为null
	 * @return
	 */
	public CommonResult createBillComment(Context context, int billId, int childId, String content,
			float health, float service, float tools, float address, String imgs){
		CommonResult result = null;
		LoginData loginData = MyService.getSingleton().getLoginInfo(context);
		if (loginData != null) {
			List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("token", loginData.token));
			nameValuePairs.add(new BasicNameValuePair("uid", String.valueOf(loginData.uid)));
			// typeid is fixed at 2 for every comment sent from here, whatever the arguments.
			nameValuePairs.add(new BasicNameValuePair("typeid", String.valueOf(2)));
			nameValuePairs.add(new BasicNameValuePair("billId", String.valueOf(billId)));
			nameValuePairs.add(new BasicNameValuePair("childId", String.valueOf(childId)));
			nameValuePairs.add(new BasicNameValuePair("content", content));
			// Scores are floats converted by String.valueOf, e.g. 4.5f is sent as "4.5" and 5f as
			// "5.0".
			nameValuePairs.add(new BasicNameValuePair("health", String.valueOf(health)));
			// The service score goes under the key "server". Inside this method the parameter
			// named service shadows the static singleton field of the same name.
			nameValuePairs.add(new BasicNameValuePair("server", String.valueOf(service)));
			nameValuePairs.add(new BasicNameValuePair("tools", String.valueOf(tools)));
			nameValuePairs.add(new BasicNameValuePair("address", String.valueOf(address)));
			// The imgs field is left out entirely when imgs is null, rather than sent empty.
			if (imgs != null) {
				nameValuePairs.add(new BasicNameValuePair("imgs", imgs));
			}
			String response = doPost(CREATE_BILL_COMMENT_URL, nameValuePairs);
			LogUtils.debug("HttpTool", "createBillComment====>" + response);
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
	
	/**
	 * 获取我的收入/支出列表
	 * @param context 上下文
	 * @param type 记录类型
	 * @param page 当前页码
	 * @param pageSize 分页大小
	 * @return
	 */
	public GetMyBillMoneysResult getMyBillMoneys(Context context, int type, int page, int pageSize){
		GetMyBillMoneysResult result = null;
		LoginData loginData = MyService.getSingleton().getLoginInfo(context);
		if (loginData != null) {
			List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("token", loginData.token));
			nameValuePairs.add(new BasicNameValuePair("uid", String.valueOf(loginData.uid)));
			// type, page and pageSize are passed through unchecked; the caller chooses the paging
			// values.
			nameValuePairs.add(new BasicNameValuePair("type", String.valueOf(type)));
			nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(page)));
			nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
			String response = doPost(GET_MY_BILL_MONEYS_URL, nameValuePairs);
			LogUtils.debug("HttpTool", "getMyBillMoneys====>" + response);
	        if (response != null) {
	        	try {
	        		Gson gson = new Gson();
	        		result = gson.fromJson(response, GetMyBillMoneysResult.class);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
		}
		return result;
	}
	
	/**
	 * 发送支付凭证
	 * @param context 上下文
	 * @param outTradeNo 订单号
	 * @return
	 */
	public CommonResult sendPayVoucher(Context context, String outTradeNo){
		CommonResult result = null;
		LoginData loginData = MyService.getSingleton().getLoginInfo(context);
		if (loginData != null) {
			List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("token", loginData.token));
			nameValuePairs.add(new BasicNameValuePair("uid", String.valueOf(loginData.uid)));
			// voucher is always the literal "yes"; only the trade number varies between calls.
			nameValuePairs.add(new BasicNameValuePair("voucher", "yes"));
			nameValuePairs.add(new BasicNameValuePair("out_trade_no", outTradeNo));
			String response = doPost(SEND_PAY_VOUCHER_URL, nameValuePairs);
			LogUtils.debug("HttpTool", "sendPayVoucher====>" + response);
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
	
	/**
	 * 获取我的订单列表
	 * @param context 上下文
	 * @param type 订单来源
	 * @param proType 房型类型
	 * @param page 当前页码
	 * @param pageSize 分页大小
	 * @return
	 */
	public GetUserBillsResult getUserBills(Context context, int type, int proType, int page, int pageSize){
		GetUserBillsResult result = null;
		LoginData loginData = MyService.getSingleton().getLoginInfo(context);
		if (loginData != null) {
			// Unlike createBill, the parameters are logged only after login data is found.
			LogUtils.debug("HttpTool", "getUserBills参数，type=" + type + "，proType=" + proType + "，page=" + page + "，pageSize=" + pageSize);
			List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("token", loginData.token));
			nameValuePairs.add(new BasicNameValuePair("uid", String.valueOf(loginData.uid)));
			nameValuePairs.add(new BasicNameValuePair("type", String.valueOf(type)));
			// proType is sent alongside type as a separate field; both are plain decimal strings.
			nameValuePairs.add(new BasicNameValuePair("proType", String.valueOf(proType)));
			nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(page)));
			nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
			String response = doPost(GET_USER_BILLS_URL, nameValuePairs);
			LogUtils.debug("HttpTool", "getUserBills====>" + response);
	        if (response != null) {
	        	try {
	        		Gson gson = new Gson();
	        		result = gson.fromJson(response, GetUserBillsResult.class);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
		}
		
		return result;
	}
}
