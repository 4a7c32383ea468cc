/*
 * Sends account requests to the endpoints in XJConsts: register, visitor register, password login,
 * session refresh, mobile pin request and pin login. Each one merges the caller's fields with a
 * common set from buildCommonParams: app id, promoter id, OS version, device, app version, SDK
 * version and device id. It then posts through XJApiClient, whose listener fires later with the
 * reply. Only the session refresh goes through XJStringUtil.getRequestParam with the current
 * session; the others copy the map into plain RequestParams.
 */
package com.zenverex.pay.services;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.zenverex.pay.util.DeviceInfo;
import com.zenverex.pay.util.XJStringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class XJUserApi {

	public static void register(Context context, String appId, String promoteId,
			String account, String password, XJApiListener<JSONObject> listener) {
		Map<String, String> params = buildCommonParams(context, appId, promoteId);
		RequestParams requestParams = new RequestParams();
		for(Map.Entry<String, String> et : params.entrySet()) {
			requestParams.put(et.getKey(), et.getValue());
		}
		requestParams.put("account", account);
		requestParams.put("password", password);
		
		Log.d("PAYSDK", "register request");
        XJApiClient.post(XJConsts.REGISTER_URL, requestParams, listener);
	}

	public static void registerVisitor(Context context, String appId, String promoteId,
			XJApiListener<JSONObject> listener) {
		Map<String, String> params = buildCommonParams(context, appId, promoteId);
		RequestParams requestParams = new RequestParams();
		for(Map.Entry<String, String> et : params.entrySet()) {
			requestParams.put(et.getKey(), et.getValue());
		}
		
		Log.d("PAYSDK", "register request");
        XJApiClient.post(XJConsts.VISITOR_URL, requestParams, listener);
	}
	
	public static void login(Context context, String appId, String promoteId,
			String account, String password, XJApiListener<JSONObject> listener) {
		Map<String, String> params = buildCommonParams(context, appId, promoteId);
		RequestParams requestParams = new RequestParams();
		// Account and password are put before the common fields here, but since the common map
		// holds neither key, nothing is overwritten.
		requestParams.put("account", account);
		requestParams.put("password", password);
		for(Map.Entry<String, String> et : params.entrySet()) {
			requestParams.put(et.getKey(), et.getValue());
		}
		
		Log.d("PAYSDK", "login request");
        XJApiClient.post(XJConsts.LOGIN_URL, requestParams, listener);
	}
	
	public static void refreshAccessSession(Context context, String appId, String promoteId,
			String account, String currentAccessSession, XJApiListener<JSONObject> listener) {
		// The values are typed Object because getRequestParam takes a Map<String, Object>; putAll
		// copies the String map into it.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		Map<String, String> commonParams = buildCommonParams(context, appId, promoteId);
		params.putAll(commonParams);
		// The current session goes to getRequestParam alongside the fields rather than as a field
		// of its own.
		RequestParams requestParams = XJStringUtil.getRequestParam(params, currentAccessSession);
		Log.e("sdk", "refresh session request:"+requestParams.toString());
		Log.d("PAYSDK", "refresh session request");
        XJApiClient.post(XJConsts.REFRESH_SESSION_URL, requestParams, listener);
	}
	
	public static void GetPinCode(Context context, String appId, String promoteId,
			String mobile, String zone, XJApiListener<JSONObject> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("zone", zone);
		params.put("mobile", mobile);
		// type is fixed to "login", so this pin request serves only pin login.
		params.put("type", "login");
		Map<String, String> commonParams = buildCommonParams(context, appId, promoteId);
		params.putAll(commonParams);
		RequestParams requestParams = new RequestParams();
		for(Map.Entry<String, String> et : params.entrySet()) {
			requestParams.put(et.getKey(), et.getValue());
		}
		
		Log.d("PAYSDK", "GetPinCode request");
        XJApiClient.post(XJConsts.GET_PIN_CODE_URL, requestParams, listener);
	}
	
	public static void LoginWithPinCode(Context context, String appId, String promoteId,
			String pinCode, String mobile, String zone, XJApiListener<JSONObject> listener) {
		Map<String, String> commonParams = buildCommonParams(context, appId, promoteId);
		RequestParams requestParams = new RequestParams();
		// The code is sent as mobile_code, together with mobile and zone.
		requestParams.put("mobile_code", pinCode);
		requestParams.put("mobile", mobile);
		requestParams.put("zone", zone);
		for(Map.Entry<String, String> et : commonParams.entrySet()) {
			requestParams.put(et.getKey(), et.getValue());
		}
		
		Log.d("PAYSDK", "login request");
        XJApiClient.post(XJConsts.LOGIN_PHONE_PIN_URL, requestParams, listener);
	}
	
	private static Map<String, String> buildCommonParams(Context context, String appId, String promoteId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", appId);
		params.put("promoteid", promoteId);
		// Device values are read fresh on every call; nothing is cached here.
		params.put("osVer", DeviceInfo.getOSVersion());
		params.put("device", DeviceInfo.getDevice());
		params.put("appVer", DeviceInfo.getAppVersion(context));
		params.put("sdkVer", XJConsts.SDKVERSION);
		// All seven common fields are sent by every request method in this class.
		params.put("device_id", DeviceInfo.getUDID(context));
		
		return params;
	}
}
