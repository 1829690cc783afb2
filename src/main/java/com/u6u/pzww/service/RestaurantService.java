/*
 * Dining module calls: an anonymous search, an order submission and a review submission. The two
 * submissions read the stored uid and token from MyService and return null without any request
 * when no login is stored. Each call builds form fields, posts them with the inherited doPost,
 * logs the reply and parses it with Gson. A null reply or any parse exception gives null.
 */
package com.u6u.pzww.service;

import android.content.Context;

import com.google.gson.Gson;
import com.u6u.pzww.bo.LoginData;
import com.u6u.pzww.http.HttpTool;
import com.u6u.pzww.service.response.CommonResult;
import com.u6u.pzww.service.response.SearchRestaurantResult;
import com.u6u.pzww.service.response.SubmitTicketResult;
import com.u6u.pzww.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 美食服务类
 */
public class RestaurantService extends HttpTool{
	
	/**
	 * Shared instance, set on the first getSingleton call.
	 */
	private static RestaurantService service = null;

	private static final String MODULE = "dining";
	
	/**搜索美食列表接口地址**/
	private final static String SEARCH_DINING_URL = "https://api.travel-app.example/" + MODULE + "/search/";
	
	/**提交下单接口地址**/
	private final static String SUBMIT_RESTAURANT_URL = "https://api.travel-app.example/" + MODULE + "/checkDining/";
	
	/**提交评价接口地址**/
	private final static String SUBMIT_COMMENT_URL = "https://api.travel-app.example/" + MODULE + "/checkComms/";
	
	/**
	 * Synchronized so that the lazy creation happens once.
	 */
	public static synchronized RestaurantService getSingleton(){
		if (service == null){
			service = new RestaurantService();
		}
		
		return service;
	}
	
	/**
	 * 搜索美食列表
	 * 
	 * @return
	 */
	public SearchRestaurantResult searchRestaurants(){
		//请求参数集
		List<NameValuePair> params = new LinkedList<NameValuePair>();

		// The search posts an empty parameter list, so no keyword or paging is sent.
		String json = doPost(SEARCH_DINING_URL, params);
		LogUtils.debug(HttpTool.class.getSimpleName(), "searchRestaurants====>" + json);
		
		if(json != null){
			try{
				Gson gson = new Gson();
				return gson.fromJson(json, SearchRestaurantResult.class);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 提交美食
	 * 
	 * @return
	 */
	public SubmitTicketResult submitRestaurant(Context context, int productId, int productDetailId, int num, String date, String phone){
		// The arguments, including the phone number, are logged before the login check, so this
		// line runs even when no request follows.
		LogUtils.debug(HttpTool.class.getSimpleName(), "submitRestaurant======>" +
			"productId：" + productId
			+"，productDetailId：" + productDetailId
			+"，num：" + num
			+"，date：" + date
			+"，phone：" + phone);
		// Not logged in means no request and a null result.
		LoginData loginData = MyService.getSingleton().getLoginInfo(context);
		if(loginData != null){
			//请求参数集
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("token", loginData.token));
			params.add(new BasicNameValuePair("uid", this.valueOf(loginData.uid)));
			// The int ids and the count are sent as strings through valueOf; date and phone are
			// passed unchanged.
			params.add(new BasicNameValuePair("productId", this.valueOf(productId)));
			params.add(new BasicNameValuePair("productDetailId", this.valueOf(productDetailId)));
			params.add(new BasicNameValuePair("num", this.valueOf(num)));
			params.add(new BasicNameValuePair("date", date));
			params.add(new BasicNameValuePair("phone", phone));

			String json = doPost(SUBMIT_RESTAURANT_URL, params);
			LogUtils.debug(HttpTool.class.getSimpleName(), "submitRestaurant====>" + json);
			
			if(json != null){
				try{
					Gson gson = new Gson();
					// The reply is parsed as SubmitTicketResult, the same shape the caller reads
					// for an order.
					return gson.fromJson(json, SubmitTicketResult.class);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 提交美食评价
	 * 
	 * @param context
	 * @param productType
	 * @param billId
	 * @param childId
	 * @param content
	 * @param health
	 * @param service
	 * @param tools
	 * @param address
	 * @param imgs
	 * @return
	 */
	public CommonResult createBillComment(Context context, String productType, int billId, int childId,
			String content, float health, float service, float tools, float address, String imgs) {
		// Same login gate as submitRestaurant.
		LoginData loginData = MyService.getSingleton().getLoginInfo(context);
		if(loginData != null){
			//请求参数集
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("token", loginData.token));
			params.add(new BasicNameValuePair("uid", this.valueOf(loginData.uid)));
			params.add(new BasicNameValuePair("productType", productType));
			params.add(new BasicNameValuePair("billId", this.valueOf(billId)));
			params.add(new BasicNameValuePair("childId", this.valueOf(childId)));
			params.add(new BasicNameValuePair("content", content));
			// The four float ratings are converted with the inherited valueOf before posting.
			params.add(new BasicNameValuePair("health", this.valueOf(health)));
			// The parameter named service shadows the static singleton field inside this method,
			// and its value is posted under the field name "server".
			params.add(new BasicNameValuePair("server", this.valueOf(service)));
			params.add(new BasicNameValuePair("tools", this.valueOf(tools)));
			params.add(new BasicNameValuePair("address", this.valueOf(address)));
			// imgs is the only optional field: when null it is left out of the form entirely,
			// while the other strings are added even if null.
			if(imgs != null){
				params.add(new BasicNameValuePair("imgs", imgs));
			}
			
			String json = doPost(SUBMIT_COMMENT_URL, params);
			LogUtils.debug(HttpTool.class.getSimpleName(), "createBillComment====>" + json);
			
			if(json != null){
				try{
					Gson gson = new Gson();
					// A successful reply is parsed as CommonResult.
					return gson.fromJson(json, CommonResult.class);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
