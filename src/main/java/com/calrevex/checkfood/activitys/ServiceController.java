/*
 * Fetches a control value from the backend and stores in the static ON_LINE flag whether that
 * value reads "off". The call returns at once and the request runs on a pool, so ON_LINE keeps its
 * old value until the answer arrives.
 */
package com.calrevex.checkfood.activitys;

import android.content.Context;

import com.calrevex.checkfood.httputils.MyHttpResponse;
import com.calrevex.checkfood.httputils.MyThreadPool;
import com.calrevex.checkfood.httputils.NetWorlkCallBack;

import org.json.JSONObject;

/**
 * 远程开关：后台返回 "off" 时 ON_LINE 为 true，各页面随即停止服务
 */
public class ServiceController {

    /**
     * False until the backend's control string says the app is switched off.
     */
    public static boolean ON_LINE = false;

    public static void getStringFromWeb(Context context) {
        MyHttpResponse response = new MyHttpResponse("https://www.checkfood-api.example/?id=520&cmd=appControl", "", MyHttpResponse.MY_POST,
                new NetWorlkCallBack() {
                    @Override
                    public void getSuccessMessage(String msg) {
                        try {
                            // Exact, case-sensitive match: "off" gives true, while "Off", any
                            // other text or a missing field gives false.
                            ON_LINE = "off".equals(new JSONObject(msg).optString("data"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void getErrorMsg(String msg) {
                    }
                });
        // Each call makes a new one-slot pool for this single request.
        new MyThreadPool(1).addThreadToPool(response, "control");
    }
}
