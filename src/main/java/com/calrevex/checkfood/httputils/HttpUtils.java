/*
 * Sends blocking HTTP GET and POST requests and returns the whole response body as one string.
 * Both methods share the header map and timeouts, and neither throws: a 200 response yields the
 * body, and a non-200 status or I/O failure yields text starting with '-', which MyHttpResponse
 * uses to tell errors apart.
 */
package com.calrevex.checkfood.httputils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理http请求的工具类
 */
public class HttpUtils {

	/**
	 * A value of -1 means the request uses 60000 ms instead; the same applies to connTimeOut.
	 */
	private int readTimeOut = -1;
	private int connTimeOut = -1;
	private Map<String, String> httpHeader = new HashMap<String, String>();

	/**
	 * The map is stored, not copied, so later edits to it affect later requests; null makes both
	 * methods send no headers.
	 */
	public void setHttpHeader(Map<String, String> httpHeader) {
		this.httpHeader = httpHeader;
	}

	public String getMethodRequest(String path, String params) {
		String sReturn = "";
		try {
			// The params are appended to the path as is, so path "a/b?x=1" with params "&y=2"
			// requests "a/b?x=1&y=2".
			HttpURLConnection conn = (HttpURLConnection) new URL(
					path + params).openConnection();
			if (null != httpHeader) {
				conn.setRequestProperty("token", httpHeader.get("token"));
				// Content-Type comes from the "enctype" entry, but only when the map has at least
				// two entries.
				if (httpHeader.size() > 1) {
					conn.setRequestProperty("Content-Type",
							httpHeader.get("enctype"));
				}
			}
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setReadTimeout(readTimeOut == -1 ? 60000 : readTimeOut);
			conn.setConnectTimeout(connTimeOut == -1 ? 60000 : connTimeOut);
			// Only status 200 counts as success; any other code goes into the error text.
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				BufferedReader bReader = new BufferedReader(isr);
				StringBuilder sBuilder = new StringBuilder();
				String readString = "";
				// readLine drops line breaks, so a body of "a\nb" comes back as "ab".
				while ((readString = bReader.readLine()) != null) {
					sBuilder.append(readString);
				}
				bReader.close();
				isr.close();
				is.close();
				conn.disconnect();
				sReturn = sBuilder.toString();
			} else {
				sReturn = "-网络连接错误码" + conn.getResponseCode();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			sReturn = "-未能创建URL对象";
		} catch (IOException e) {
			e.printStackTrace();
			sReturn = "-不能HttpURLConnection对象";
		}
		return sReturn;
	}

	public String postMethodRequest(String path, String params) {
		String sReturn = "";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(path)
					.openConnection();
			if (null != httpHeader) {
				conn.setRequestProperty("token", httpHeader.get("token"));
				if (httpHeader.size() > 1) {
					conn.setRequestProperty("Content-Type",
							httpHeader.get("enctype"));
				}
			}
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setReadTimeout(readTimeOut == -1 ? 60000 : readTimeOut);
			conn.setConnectTimeout(connTimeOut == -1 ? 60000 : connTimeOut);
			OutputStream os = conn.getOutputStream();
			BufferedWriter bWriter = new BufferedWriter(new OutputStreamWriter(
					os, "UTF-8"));
			// The params become the UTF-8 request body, which is written and closed before the
			// response code is read, since reading the status completes the request.
			bWriter.write(params);
			bWriter.flush();
			bWriter.close();
			os.close();
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				BufferedReader bReader = new BufferedReader(isr);
				StringBuilder sBuilder = new StringBuilder();
				String readString = "";
				while ((readString = bReader.readLine()) != null) {
					sBuilder.append(readString);
				}
				bReader.close();
				isr.close();
				is.close();
				conn.disconnect();
				sReturn = sBuilder.toString();
			} else {
				sReturn = "-网络连接错误码" + conn.getResponseCode();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			sReturn = "-" + e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
			sReturn = "-" + e.getMessage();
		}
		return sReturn;
	}

}
