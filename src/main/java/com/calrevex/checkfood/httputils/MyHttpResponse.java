/*
 * Runs one GET or POST through HttpUtils when the thread runs, then passes the string result in a
 * message to a Handler, which calls the callback with either the body or the error text.
 */
package com.calrevex.checkfood.httputils;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

/**
 * 执行http/https请求，并将执行结果返回
 */
public class MyHttpResponse extends Thread {

	public static final int MY_GET = 1;
	public static final int MY_POST = 2;

	private String url = null;
	private String params = null;
	private int type;
	/**
	 * Called on the thread that built this object, through that thread's Handler.
	 */
	private NetWorlkCallBack callBack;
	private HttpUtils tool = new HttpUtils();
	private Map<String, String> cacheHeader = null;
	/**
	 * Created along with this object, so the building thread needs a Looper, such as the main
	 * thread.
	 */
	private myHandler handler = new myHandler();

	public MyHttpResponse(String url, String params, int type,
			NetWorlkCallBack callBack) {
		this.url = url;
		this.type = type;
		this.params = params;
		this.callBack = callBack;
	}

	public MyHttpResponse(String url, String params, int type,
			Map<String, String> header, NetWorlkCallBack callBack) {
		this.url = url;
		this.type = type;
		this.params = params;
		this.callBack = callBack;
		this.cacheHeader = header;
	}

	@Override
	public void run() {
		super.run();
		Message msg = new Message();
		// Without a header map, HttpUtils keeps its own empty map.
		if (null != cacheHeader) {
			tool.setHttpHeader(cacheHeader);
		}
		// The handler acts only on messages whose what equals 1.
		msg.what = 1;
		switch (type) {
		// Any other type leaves msg.obj null.
		case MY_GET:
			msg.obj = tool.getMethodRequest(url, params);
			break;
		case MY_POST:
			msg.obj = tool.postMethodRequest(url, params);
			break;
		}
		handler.sendMessage(msg);
	}

	private class myHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String result = (String) msg.obj;
				// 以"-"开头的结果表示请求出错
				if (!result.isEmpty() && result.charAt(0) == '-') {
					// substring(1) strips the marker, so "-timeout" is reported as "timeout"; an
					// empty result counts as success.
					callBack.getErrorMsg(result.substring(1, result.length()));
				} else {
					callBack.getSuccessMessage(result);
				}
			}
		}

	}

}
