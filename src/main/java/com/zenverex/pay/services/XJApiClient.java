/*
 * Posts form parameters to a url and turns the JSON reply into exactly one listener call. One
 * AsyncHttpClient is created lazily on first use with a 30-second timeout, then reused. A JSON
 * object whose code field is 0 goes whole to loadFinish. Any other code, an unparsable object, an
 * array or plain-text body, or an HTTP failure goes to loadFailed with a message.
 */
package com.zenverex.pay.services;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class XJApiClient {
	
	private static AsyncHttpClient httpClient = null;
	
	private static String logTag = "PAYSDK";
	
	/**
	 * Uses "return_code" and "return_msg" as the code and message fields.
	 */
	public static void post(String url, RequestParams params, final XJApiListener<JSONObject> listener) {
		post(url, params, listener, "return_code", "return_msg");
	}
	
	public static void post(String url, RequestParams params, final XJApiListener<JSONObject> listener,
			final String codeKey, final String msgKey) {
		// The timeout is set only when the shared client is first built; later calls reuse that
		// client.
		if(httpClient == null) {
			httpClient = new AsyncHttpClient();
			httpClient.setTimeout(30000);
		}
		
		httpClient.post(url, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				{
					if(response != null) Log.d(logTag, response.toString());
					else Log.d(logTag, "!!no response!!");
					if(response != null) {
						try {
							// A missing or non-integer code field throws into the catch below,
							// which reports the "code=0" message. For example,
							// {"return_code":3,"return_msg":"x"} calls loadFailed("x").
							int code = response.getInt(codeKey);
							if(code == 0) {
								// 成功
								if(listener != null) listener.loadFinish(response);
							} else {
								// getString throws when the message field is missing, which also
								// lands in the catch.
								String msg = response.getString(msgKey);
								if(listener != null) listener.loadFailed(msg != null ? msg : "未知错误");
							}
						} catch (Exception e) {
							e.printStackTrace();
							if(listener != null) listener.loadFailed("服务器返回数据错误,code=0");
						}
					} else {						
						// The numeric suffix tells which path failed: code=1 is a null object,
						// code=2 an array body and code=3 a plain string body.
						if(listener != null) listener.loadFailed("服务器返回数据错误,code=1");
					}
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				if(response != null) Log.d(logTag, response.toString());
				else Log.d(logTag, "!!no response!!");
				if(listener != null) listener.loadFailed("服务器返回数据错误,code=2");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				if(response != null) Log.d(logTag, response);
				else Log.d(logTag, "!!no response!!");
				if(listener != null) listener.loadFailed("服务器返回数据错误,code=3");
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Log.d(logTag, "network error:" + statusCode);
				// All three failure handlers report the HTTP status, so a 500 reply gives a
				// message ending "code=500".
				if(listener != null) listener.loadFailed("网络错误,code=" + statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				Log.d(logTag, "network error:" + statusCode);
				if(listener != null) listener.loadFailed("网络错误,code=" + statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.d(logTag, "network error:" + statusCode);
				if(listener != null) listener.loadFailed("网络错误,code=" + statusCode);
			}
		});
	}
}
