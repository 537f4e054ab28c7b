/*
 * Receives a request result: the body, or the error text with its '-' removed.
 */
package com.calrevex.checkfood.httputils;

/**
 * 处理http/https请求回调接口
 */
public interface NetWorlkCallBack {
	public abstract void getSuccessMessage(String msg);

	public abstract void getErrorMsg(String msg);
}
