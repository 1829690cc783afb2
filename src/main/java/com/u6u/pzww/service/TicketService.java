/*
 * Wraps the ticket endpoints: listing tickets, reading product comments, fetching a month of daily
 * prices and placing an order. Each method builds form name-value pairs, posts them with the
 * inherited doPost, logs the raw reply and parses it with Gson into its result class. It returns
 * null when there is no reply or parsing throws. Placing an order needs a logged-in user:
 * submitTicket first asks MyService for the stored login data and adds its token and uid to the
 * request, while the other calls send no credentials.
 */
package com.u6u.pzww.service;

import android.content.Context;

import com.google.gson.Gson;
import com.u6u.pzww.bo.LoginData;
import com.u6u.pzww.http.HttpTool;
import com.u6u.pzww.service.response.GetCommentsResult;
import com.u6u.pzww.service.response.GetQuoteByDayResult;
import com.u6u.pzww.service.response.SearchTicketResult;
import com.u6u.pzww.service.response.SubmitTicketResult;
import com.u6u.pzww.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 门票模块
 */
public class TicketService extends HttpTool {

    /**
     * 模块名
     */
    private final static String MODULE = "ticket";

    /**
     * 单例对象
     */
    private static TicketService service = null;

    /**
     * 获取单例对象
     *
     * @return 当前单例对象
     */
    public static synchronized TicketService getSingleton() {
        // Synchronized lazy creation, so concurrent first callers still receive the same instance.
        if (service == null) {
            service = new TicketService();
        }
        return service;
    }

    /**
     * 获取门票列表
     *
     * @return
     */
    public SearchTicketResult searchTickets() {
        // The list is left empty, so the search posts no parameters and no filter is applied from
        // this side.
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        String jsonStr = this.doPost(SEARCH_TICKET_URL, params);
        LogUtils.debug("HttpTool", "searchTickets====>" + jsonStr);
        if (jsonStr != null) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(jsonStr, SearchTicketResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取评论
     *
     * @param productId       产品ID
     * @param productDetailId 产品详情ID
     * @param productType     产品类型
     * @param type            评论类型
     * @param page            页码数
     * @param pageSize        每页显示个数
     * @return
     */
    public GetCommentsResult getComments(int productId, int productDetailId, int productType, int type, int page, int pageSize) {
        // Unlike the hotel comments call, this one identifies the item by product id, detail id
        // and product type rather than by hotel and room type, and it posts to the ticket comments
        // endpoint.
        LogUtils.debug("HttpTool", "getComments====>productId：" + productId + "，productDetailId：" + productDetailId + "，productType：" + productType + "，type：" + type + "，page：" + page + "，pageSize：" + pageSize);
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("productId", this.valueOf(productId)));
        params.add(new BasicNameValuePair("productDetailId", this.valueOf(productDetailId)));
        params.add(new BasicNameValuePair("productType", this.valueOf(productType)));
        params.add(new BasicNameValuePair("type", this.valueOf(type)));
        // page and pageSize are sent as given, with no range check.
        params.add(new BasicNameValuePair("page", this.valueOf(page)));
        params.add(new BasicNameValuePair("pageSize", this.valueOf(pageSize)));
        String jsonStr = this.doPost(GET_PRODUCT_COMMENTS_URL, params);
        LogUtils.debug("HttpTool", "getComments====>" + jsonStr);
        if (jsonStr != null) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(jsonStr, GetCommentsResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取一个月的价格
     *
     * @param productId       产品ID
     * @param productDetailId 产品详情ID
     * @param productType     产品类型
     * @param month           月份
     * @return
     */
    public GetQuoteByDayResult getQuoteByDay(int productId, int productDetailId, int productType, String month) {
        LogUtils.debug("HttpTool", "getQuoteByDay======>productId：" + productId + "，productDetailId：" + productDetailId + "，productType：" + productType + "，month：" + month);
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("productId", this.valueOf(productId)));
        params.add(new BasicNameValuePair("productDetailId", this.valueOf(productDetailId)));
        params.add(new BasicNameValuePair("productType", this.valueOf(productType)));
        // month is always added, even when null. There is no start-and-days fallback here as there
        // is in the hotel price calendar.
        params.add(new BasicNameValuePair("month", month));
        String jsonStr = this.doPost(GET_TICKET_QUOTE_URL, params);
        LogUtils.debug("HttpTool", "getQuoteByDay====>" + jsonStr);
        if (jsonStr != null) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(jsonStr, GetQuoteByDayResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 下单操作
     *
     * @param context         上下文对象
     * @param productId       产品ID
     * @param productDetailId 产品详情ID
     * @param num             数量
     * @param date            出行日期
     * @param phone           下单人电话
     * @param name            下单人姓名
     * @param cardId          身份证号
     * @return
     */
    public SubmitTicketResult submitTicket(Context context, int productId, int productDetailId, int num, String date, String phone, String name, String cardId) {
        // Every argument is logged before the login check, so this line appears even when no order
        // is sent.
        LogUtils.debug("HttpTool", "submitTicket======>productId：" + productId + "，productDetailId：" + productDetailId + "，num：" + num + "，date：" + date + "，phone：" + phone + "，name：" + name + "，cardId：" + cardId);

        // Login data is fetched on each call. A null result means no request is made and null is
        // returned, which looks the same as a failed request.
        LoginData loginData = MyService.getSingleton().getLoginInfo(context);
        if (loginData != null) {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            // Among the ticket calls, only this one sends the token and uid, and they are placed
            // ahead of the order fields.
            params.add(new BasicNameValuePair("token", loginData.token));
            params.add(new BasicNameValuePair("uid", this.valueOf(loginData.uid)));
            params.add(new BasicNameValuePair("productId", this.valueOf(productId)));
            params.add(new BasicNameValuePair("productDetailId", this.valueOf(productDetailId)));
            // num, date, phone, name and cardId are sent as given. Nothing here checks that num is
            // positive or that the strings are non-empty.
            params.add(new BasicNameValuePair("num", this.valueOf(num)));
            params.add(new BasicNameValuePair("date", date));
            params.add(new BasicNameValuePair("phone", phone));
            params.add(new BasicNameValuePair("name", name));
            params.add(new BasicNameValuePair("cardId", cardId));
            String jsonStr = this.doPost(SUBMIT_TICKET_URL, params);
            LogUtils.debug("HttpTool", "submitTicket====>" + jsonStr);
            if (jsonStr != null) {
                try {
                    Gson gson = new Gson();
                    return gson.fromJson(jsonStr, SubmitTicketResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 获取评论的URL
     */
    private static final String GET_PRODUCT_COMMENTS_URL = "https://api.travel-booking.example/ticket/getComms/";

    /**
     * 获取门票列表的URL
     */
    private static final String SEARCH_TICKET_URL = "https://api.travel-booking.example/ticket/search/";

    /**
     * 获取门票报价一个月的URL
     */
    private static final String GET_TICKET_QUOTE_URL = "https://api.travel-booking.example/ticket/getPrices/";

    /**
     * 下单的URL
     */
    private static final String SUBMIT_TICKET_URL = "https://api.travel-booking.example/ticket/checkTicket/";
}
