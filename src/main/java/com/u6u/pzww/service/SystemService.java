/*
 * Wraps the system endpoints: fetching the latest version, posting user feedback and uploading a
 * log file. The first two build form pairs, post them with doPost and parse the JSON reply with
 * Gson, returning null when there is no reply or parsing throws. The upload hands a file path to
 * doPostLog and only logs what comes back. Apart from the lazily created shared instance, nothing
 * is kept between calls.
 */
package com.u6u.pzww.service;

import com.google.gson.Gson;
import com.u6u.pzww.http.HttpTool;
import com.u6u.pzww.service.response.CommonResult;
import com.u6u.pzww.service.response.GetVersionResult;
import com.u6u.pzww.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 系统模块
 */
public class SystemService extends HttpTool {

    /**
     * 模块名
     */
    private final static String MODULE = "sys";

    /**
     * 单例对象
     */
    private static SystemService service = null;

    /**
     * 获取单例对象
     *
     * @return 当前单例对象
     */
    public static synchronized SystemService getSingleton() {
        // The synchronized lazy creation gives every caller, including concurrent first callers,
        // one shared instance.
        if (service == null) {
            service = new SystemService();
        }
        return service;
    }

    /**
     * 获取最新版本
     *
     * @return
     */
    public GetVersionResult getVersion() {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        // The type pair is fixed at 1 in both getVersion and submitSuggestion, so callers cannot
        // choose it.
        params.add(new BasicNameValuePair("type", this.valueOf(1)));
        String jsonStr = this.doPost(GET_VERSION_URL, params);
        LogUtils.debug("HttpTool", "GetVersionResult====>" + jsonStr);
        if (jsonStr != null) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(jsonStr, GetVersionResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 提交意见
     *
     * @param opinion 意见内容
     * @param mode    提交的模块
     * @return
     */
    public CommonResult submitSuggestion(String opinion, String mode) {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("type", this.valueOf(1)));
        // The feedback goes out as text and the module name as tags. Neither is checked for null
        // or empty before sending.
        params.add(new BasicNameValuePair("text", opinion));
        params.add(new BasicNameValuePair("tags", mode));
        String jsonStr = this.doPost(GET_SUGGESTION_URL, params);
        LogUtils.debug("HttpTool", "submitSuggestion====>" + jsonStr);
        if (jsonStr != null) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(jsonStr, CommonResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 上传日志文件
     *
     * @param filePath 文件的路径
     */
    public void uploadLog(String filePath) {
        // The reply is only logged and nothing is returned, so a caller cannot learn whether the
        // upload succeeded.
        String jsonStr = this.doPostLog(UPLOAD_LOG_URL, filePath);
        LogUtils.debug("HttpTool", "uploadLog====>" + jsonStr);
    }

    /**
     * 获取最新版本的URL
     */
    private static final String GET_VERSION_URL = "https://api.travel-booking.example/sys/getVersion/";

    /**
     * 提交意见的URL
     */
    private static final String GET_SUGGESTION_URL = "https://api.travel-booking.example/sys/getSuggestion/";

    /**
     * 上传日志文件的URL
     */
    private static final String UPLOAD_LOG_URL = "https://api.travel-booking.example/sys/upLogs/";
}
