/*
 * Manages the signed-in user's saved visitor list on the server: listing, editing, adding and
 * deleting entries. Every method first obtains the login data from MyService and, if there is
 * none, returns null without making any request. Otherwise it posts the token and uid followed by
 * its own fields with doPost and parses the JSON reply with Gson. Edit and create send the same
 * visitor fields and differ only in the endpoint and in edit also sending the visitor id mid. A
 * null result covers a missing login, no reply and a parse failure alike.
 */
package com.u6u.pzww.service;

import android.content.Context;

import com.google.gson.Gson;
import com.u6u.pzww.bo.GetMyVisitorData;
import com.u6u.pzww.bo.LoginData;
import com.u6u.pzww.http.HttpTool;
import com.u6u.pzww.service.response.CommonResult;
import com.u6u.pzww.service.response.EditMyVisitorResult;
import com.u6u.pzww.service.response.GetMyVisitorsResult;
import com.u6u.pzww.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的游客模块
 */
public class VisitorService extends HttpTool {

    /**
     * 模块名
     */
    private final static String MODULE = "my";

    /**
     * 单例对象
     */
    private static VisitorService service = null;

    /**
     * 获取单例对象
     *
     * @return 当前单例对象
     */
    public static synchronized VisitorService getSingleton() {
        // Synchronized lazy creation keeps a single shared instance even for concurrent first
        // callers.
        if (service == null) {
            service = new VisitorService();
        }
        return service;
    }

    /**
     * 获取游客列表
     *
     * @param context 上下文对象
     * @return
     */
    public GetMyVisitorsResult getMyUsers(Context context) {
        LoginData loginData = MyService.getSingleton().getLoginInfo(context);
        if (loginData != null) {
            // Only the token and uid are sent; no paging or filter is passed.
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("token", loginData.token));
            params.add(new BasicNameValuePair("uid", this.valueOf(loginData.uid)));
            String jsonStr = this.doPost(GET_MY_USERS_URL, params);
            LogUtils.debug("HttpTool", "getMyUsers====>" + jsonStr);
            if (jsonStr != null) {
                try {
                    Gson gson = new Gson();
                    return gson.fromJson(jsonStr, GetMyVisitorsResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 编辑游客
     *
     * @param context 上下文对象
     * @param visitor 游客实体
     * @return
     */
    public EditMyVisitorResult setMyUser(Context context, GetMyVisitorData visitor) {
        // visitor must not be null. It is dereferenced below outside the try block, so once login
        // data exists, a null visitor throws a NullPointerException to the caller rather than
        // returning null.
        LoginData loginData = MyService.getSingleton().getLoginInfo(context);
        if (loginData != null) {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("token", loginData.token));
            params.add(new BasicNameValuePair("uid", this.valueOf(loginData.uid)));
            // name is always sent, even when null or blank.
            params.add(new BasicNameValuePair("name", visitor.name));
            // tel and memo are left out when null or blank after trimming, yet a kept value is
            // sent untrimmed. A tel of three spaces is omitted, while " 12 " goes out with its
            // spaces.
            if (visitor.tel != null && !visitor.tel.trim().isEmpty()) {
                params.add(new BasicNameValuePair("tel", visitor.tel));
            }
            if (visitor.memo != null && !visitor.memo.trim().isEmpty()) {
                params.add(new BasicNameValuePair("memo", visitor.memo));
            }
            // The iDefault field is sent under the name default, and mid identifies which stored
            // visitor is changed.
            params.add(new BasicNameValuePair("default", this.valueOf(visitor.iDefault)));
            params.add(new BasicNameValuePair("mid", this.valueOf(visitor.mid)));
            String jsonStr = this.doPost(SET_MY_USER_URL, params);
            LogUtils.debug("HttpTool", "setMyUser====>" + jsonStr);
            if (jsonStr != null) {
                try {
                    Gson gson = new Gson();
                    return gson.fromJson(jsonStr, EditMyVisitorResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 新增游客
     *
     * @param context 上下文对象
     * @param visitor 游客实体
     * @return
     */
    public EditMyVisitorResult createMyUser(Context context, GetMyVisitorData visitor) {
        // Same fields as setMyUser except mid, which is not sent, so any id already set on visitor
        // is ignored here.
        LoginData loginData = MyService.getSingleton().getLoginInfo(context);
        if (loginData != null) {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("token", loginData.token));
            params.add(new BasicNameValuePair("uid", this.valueOf(loginData.uid)));
            params.add(new BasicNameValuePair("name", visitor.name));
            if (visitor.tel != null && !visitor.tel.trim().isEmpty()) {
                params.add(new BasicNameValuePair("tel", visitor.tel));
            }
            if (visitor.memo != null && !visitor.memo.trim().isEmpty()) {
                params.add(new BasicNameValuePair("memo", visitor.memo));
            }
            params.add(new BasicNameValuePair("default", this.valueOf(visitor.iDefault)));
            // The reply parses into EditMyVisitorResult, the same type as for edits.
            String jsonStr = this.doPost(CREATE_MY_USER_URL, params);
            LogUtils.debug("HttpTool", "createMyUser====>" + jsonStr);
            if (jsonStr != null) {
                try {
                    Gson gson = new Gson();
                    return gson.fromJson(jsonStr, EditMyVisitorResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 删除游客
     *
     * @param context 上下文对象
     * @param mid     游客ID
     * @return
     */
    public CommonResult delMyUser(Context context, int mid) {
        // Deleting needs only the visitor id besides the credentials, and the reply is a
        // CommonResult rather than a visitor result.
        LoginData loginData = MyService.getSingleton().getLoginInfo(context);
        if (loginData != null) {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("token", loginData.token));
            params.add(new BasicNameValuePair("uid", this.valueOf(loginData.uid)));
            params.add(new BasicNameValuePair("mid", this.valueOf(mid)));
            String jsonStr = this.doPost(DEL_MY_USER_URL, params);
            LogUtils.debug("HttpTool", "delMyUser====>" + jsonStr);
            if (jsonStr != null) {
                try {
                    Gson gson = new Gson();
                    return gson.fromJson(jsonStr, CommonResult.class);
                } catch (Exception e) {
                    // Parse errors are printed and fall through to the final null return.
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 获取游客列表的URL
     */
    private static final String GET_MY_USERS_URL = "https://api.travel-booking.example/my/getMyUsers/";

    /**
     * 编辑游客的URL
     */
    private static final String SET_MY_USER_URL = "https://api.travel-booking.example/my/setMyUser/";

    /**
     * 新增游客的URL
     */
    private static final String CREATE_MY_USER_URL = "https://api.travel-booking.example/my/createMyUser/";

    /**
     * 删除游客的URL
     */
    private static final String DEL_MY_USER_URL = "https://api.travel-booking.example/my/delMyUser/";
}
