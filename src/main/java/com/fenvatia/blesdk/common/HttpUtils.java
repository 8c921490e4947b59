/*
 * Posts a form-encoded body to a configuration endpoint and returns the whole response body as one
 * string, or null on any failure. If no body is given, doPost builds one from a fixed time-zone
 * field plus the string from getContentFromTrunk. That method loads a class by name through
 * reflection and calls its no-argument getInvokeString. The URL and the connection are kept in
 * static fields that all calls share.
 */
package com.fenvatia.blesdk.common;

import com.dormetia.odm.kissfit.common.log.AppLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 对接口的调用
 */
public class HttpUtils {

	private static URL url;
	private static HttpURLConnection connection;

	public static String doPost(String content) {
		if (content == null) {
			// Example: if getContentFromTrunk returns "a=1", the body is
			// "timeZoneId=Asia/Shanghai&a=1"; if reflection fails, the body ends with a bare "&".
			content = "timeZoneId=Asia/Shanghai&" + getContentFromTrunk();
		}
		AppLogger.debug("", "HttpUtils content:" + content);
		String strReturn = null;
		try {
			// The system property blesdk.configUrl, when set, replaces the server's address.
			url = new URL(System.getProperty("blesdk.configUrl", "http://api.scale-vendor.example/api/android//config/get.d"));
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			// Redirects are not followed, so a 3xx reply is read as it is rather than followed to
			// its target.
			connection.setInstanceFollowRedirects(false);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			connection.connect();
			// 把参数内容放进去
			DataOutputStream out = new DataOutputStream(
					connection.getOutputStream());
			// writeBytes keeps only the low byte of each char, so the body must already be ASCII
			// or percent-encoded.
			out.writeBytes(content);
			out.flush();
			out.close();

			// 读取返回
			InputStream inn = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inn));
			String line = "";
			strReturn = "";
			// Lines are joined with no separator, so line breaks in the response are dropped.
			while ((line = reader.readLine()) != null) {
				strReturn += line;
			}

			if (inn != null) {
				inn.close();
			}
			if (reader != null) {
				reader.close();
			}

			if (connection != null) {
				connection.disconnect();
				// Setting this to null lets the finally block skip a second disconnect on the
				// success path.
				connection = null;
			}
		} catch (MalformedURLException e) {
			strReturn = null;
			e.printStackTrace();
		} catch (IOException e) {
			strReturn = null;
			e.printStackTrace();
		} catch (Exception e) {
			strReturn = null;
			e.printStackTrace();
		} finally {
			// After an error status or a failed read the streams are still open; disconnect
			// releases them with the connection.
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
		return strReturn;
	}

	public static String getContentFromTrunk() {
		String invokeString = "";
		try {
			// Any of the caught reflection failures is logged and leaves the result as the empty
			// string.
			Method m = Class.forName(
					"com.fenvatia.scaleen.logic.httpmanager.basic.InvokeNetMsg")
					.getMethod("getInvokeString");
			Object invokeNetMsg = Class.forName(
					"com.fenvatia.scaleen.logic.httpmanager.basic.InvokeNetMsg")
					.newInstance();
			invokeString = (String) m.invoke(invokeNetMsg);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return invokeString;
	}

}
