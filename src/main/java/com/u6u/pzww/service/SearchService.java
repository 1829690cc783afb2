/*
 * Wraps the search endpoints of a remote booking API. Each public method builds a list of form
 * name-value pairs from its arguments, posts it with the inherited doPost to a fixed endpoint
 * constant, logs the raw reply and maps the JSON onto a response class with Gson. No state is kept
 * between calls apart from the lazily created shared instance, so the methods can be called in any
 * order. Every method returns null both when doPost yields no text and when parsing throws, so
 * callers cannot tell a transport failure from a malformed reply and must check for null.
 */
package com.u6u.pzww.service;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.u6u.pzww.http.HttpTool;
import com.u6u.pzww.service.response.GetCommentsResult;
import com.u6u.pzww.service.response.GetHotResult;
import com.u6u.pzww.service.response.GetHotelDetailResult;
import com.u6u.pzww.service.response.GetPriceByDayResult;
import com.u6u.pzww.service.response.GetSearchHotResult;
import com.u6u.pzww.service.response.GetSearchParamsResult;
import com.u6u.pzww.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 搜索（查询）模块
 */
public class SearchService extends HttpTool {

    /**
     * 模块名
     */
    private final static String MODULE = "search";

    /**
     * 单例对象
     */
    private static SearchService service = null;

    /**
     * 获取单例对象
     *
     * @return 当前单例对象
     */
    public static synchronized SearchService getSingleton() {
        // The instance is created lazily under the class lock of this synchronized method, so
        // concurrent first callers get the same object rather than one each.
        if (service == null) {
            service = new SearchService();
        }
        return service;
    }

    /**
     * 获取搜索参数
     *
     * @return
     */
    public GetSearchParamsResult getSearchParams(int depotId) {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("depotId", this.valueOf(depotId)));
        // Only the destination id is sent, and the whole reply is mapped to GetSearchParamsResult.
        String jsonStr = this.doPost(GET_SEARCH_PARAMS_URL, params);
        LogUtils.debug("HttpTool", "getSearchParams====>" + jsonStr);
        // A null reply skips parsing and falls through to the final null return.
        if (jsonStr != null) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(jsonStr, GetSearchParamsResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取价格台历
     *
     * @param hotelId 酒店ID
     * @param houseId 房型ID
     * @param month   月份
     * @return
     */
    public GetPriceByDayResult getPriceByDay(String start, int days, int hotelId, int houseId, String month) {
        // All five arguments are logged before the request, including the ones the branch below
        // leaves out.
        LogUtils.debug("HttpTool", "getPriceByDay======>start：" + start + "，days：" + days + "，hotelId：" + hotelId + "，houseId：" + houseId + "，month：" + month);
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("hotelId", this.valueOf(hotelId)));
        params.add(new BasicNameValuePair("houseId", this.valueOf(houseId)));
        // month takes priority: when it is non-null, start and days are not sent at all. For
        // example, hotelId 12, houseId 3, month null, start s and days 5 give four pairs: hotelId,
        // houseId, start and days. With a month, the third pair is month and there is no fourth.
        if (month != null) {
            params.add(new BasicNameValuePair("month", month));
        } else {
            // start is added without a null check in this branch.
            params.add(new BasicNameValuePair("start", start));
            params.add(new BasicNameValuePair("days", this.valueOf(days)));
        }
        String jsonStr = this.doPost(GET_PRICE_BY_DAY_URL, params);
        LogUtils.debug("HttpTool", "getPriceByDay====>" + jsonStr);
        if (jsonStr != null) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(jsonStr, GetPriceByDayResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取搜索结果
     *
     * @param depotId    目的地ID
     * @param keyword    关键字（可为null）
     * @param districtId 行政区ID
     * @param starId     星级
     * @param orderId    排序
     * @param page       页码数
     * @param pageSize   页大小
     * @param lat        纬度
     * @param lng        经度
     * @return
     */
    public GetHotResult getSearchHotels(int depotId, String keyword, String districtId, String starId, String priceAreaId, String orderId, int page, int pageSize, double lat, double lng) {
        // Pairs are added in a fixed order: depotId, the optional key, then area, star, price
        // range, sort, page and page size, then the optional coordinates.
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("depotId", this.valueOf(depotId)));
        // TextUtils.isEmpty is true for both null and zero length, so either one leaves the key
        // pair out. A keyword made only of spaces is still sent.
        if (!TextUtils.isEmpty(keyword)) {
            params.add(new BasicNameValuePair("key", keyword));
        }
        // districtId goes out under the name areaId. This and the next three string filters are
        // added unconditionally, null or not.
        params.add(new BasicNameValuePair("areaId", districtId));
        params.add(new BasicNameValuePair("starId", starId));
        params.add(new BasicNameValuePair("priceAreaId", priceAreaId));
        params.add(new BasicNameValuePair("orderId", orderId));
        params.add(new BasicNameValuePair("page", this.valueOf(page)));
        params.add(new BasicNameValuePair("pageSize", this.valueOf(pageSize)));
        // Coordinates are sent only as a pair and only when both are non-zero, so 0 acts as the
        // no-location marker. For example, lat 30.5 with lng 0 sends neither value.
        if (lat != 0 && lng != 0) {
            params.add(new BasicNameValuePair("lat", this.valueOf(lat)));
            params.add(new BasicNameValuePair("lng", this.valueOf(lng)));
        }
        String jsonStr = this.doPost(GET_SEARCH_HOTELS_URL, params);
        LogUtils.debug("HttpTool", "getSearchHotels====>" + jsonStr);
        if (jsonStr != null) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(jsonStr, GetHotResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取酒店详情
     *
     * @param hotelId 酒店ID
     * @param houseId 房型ID
     * @return
     */
    public GetHotelDetailResult getHotelById(int hotelId, int houseId) {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("hotelId", this.valueOf(hotelId)));
        params.add(new BasicNameValuePair("houseId", this.valueOf(houseId)));
        String jsonStr = this.doPost(GET_HOTEL_BY_ID_URL, params);
        LogUtils.debug("HttpTool", "getHotelById====>" + jsonStr);
        if (jsonStr != null) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(jsonStr, GetHotelDetailResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取热门搜索
     *
     * @param depotId
     * @return
     */
    public GetSearchHotResult getSearchHot(int depotId) {
        // Like getSearchParams, only the destination id is sent, but the reply is mapped to
        // GetSearchHotResult.
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("depotId", this.valueOf(depotId)));
        String jsonStr = this.doPost(GET_SEARCH_HOT_URL, params);
        LogUtils.debug("HttpTool", "getSearchHot====>" + jsonStr);
        if (jsonStr != null) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(jsonStr, GetSearchHotResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取评论
     *
     * @param hotelId  酒店ID
     * @param houseId  房型ID
     * @param type     评论类型
     * @param page     页码数
     * @param pageSize 每页显示个数
     * @return
     */
    public GetCommentsResult getComments(int hotelId, int houseId, int type, int page, int pageSize) {
        // The inputs are logged before the request, so they appear even if doPost yields nothing.
        LogUtils.debug("HttpTool", "getComments====>hotelId：" + hotelId + "，houseId：" + houseId + "，type：" + type + "，page：" + page + "，pageSize：" + pageSize);
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("hotelId", this.valueOf(hotelId)));
        params.add(new BasicNameValuePair("houseId", this.valueOf(houseId)));
        // No bounds are checked for type, page or pageSize; zero or negative values are sent as
        // given.
        params.add(new BasicNameValuePair("type", this.valueOf(type)));
        params.add(new BasicNameValuePair("page", this.valueOf(page)));
        params.add(new BasicNameValuePair("pageSize", this.valueOf(pageSize)));
        String jsonStr = this.doPost(GET_COMMENTS_URL, params);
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
     * 获取搜索参数的URL
     */
    private static final String GET_SEARCH_PARAMS_URL = "https://api.travel-booking.example/search/getSearchParams/";

    /**
     * 获取价格台历的URL
     */
    private static final String GET_PRICE_BY_DAY_URL = "https://api.travel-booking.example/search/getPriceByDay/";

    /**
     * 获取搜索结果URL
     */
    private static final String GET_SEARCH_HOTELS_URL = "https://api.travel-booking.example/search/getSearchHotels/";

    /**
     * 获取酒店详情URL
     */
    private static final String GET_HOTEL_BY_ID_URL = "https://api.travel-booking.example/search/getHotelById/";

    /**
     * 获取热门搜索URL
     */
    private static final String GET_SEARCH_HOT_URL = "https://api.travel-booking.example/search/getSearchHot/";

    /**
     * 获取评论的URL
     */
    private static final String GET_COMMENTS_URL = "https://api.travel-booking.example/search/getComments/";
}
