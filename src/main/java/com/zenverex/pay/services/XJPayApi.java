/*
 * Runs the payment flow against the server and the IpaynowPlugin library. requestOrder builds a
 * pre-sign order message with PreSignMessageUtil and posts it, with the order details, to
 * ORDER_URL. Its listener receives that message joined with the server's return_msg. callPayPlugin
 * hands such a string to the plugin and maps the plugin's result codes to success or a readable
 * failure. notifyServer posts a trade number, account and app id to NOTIFY_SERVER_URL. Both
 * network calls go through XJApiClient, so their results arrive later through the listeners.
 */
package com.zenverex.pay.services;

import android.util.Log;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.utils.PreSignMessageUtil;
import com.loopj.android.http.RequestParams;
import com.zenverex.pay.util.XJStringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class XJPayApi {
	
	public static String requestOrder(String bizAppId, String bizChannelId,
			String bizAccount, String bizAccessSession, int bizPrice, String bizShopName,
			String bizPayChannelType, String bizCallbackUrl, String bizExtra,
			final XJApiListener<String> listener) {
		
		// Local time to the second as 14 digits; the same string serves as the order start time
		// and as the ts parameter.
		String currentTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
		// The random suffix runs from 0 to 99999 with no zero padding, so trade numbers are 15 to
		// 19 characters long.
		String tradeNo = currentTime + new Random().nextInt(100000);
		
		PreSignMessageUtil psutil = new PreSignMessageUtil();
		psutil.payChannelType = bizPayChannelType;
		psutil.appId = XJConsts.IPAYNOW_APPID;
		psutil.mhtOrderStartTime = currentTime;
		psutil.mhtOrderNo = tradeNo;
		psutil.mhtOrderName = bizShopName;
		psutil.mhtOrderType = "01";
		psutil.mhtCurrencyType = "156";
		// The plugin gets the amount as the integer given, while the server's price parameter is
		// bizPrice * 0.01: 600 becomes "600" here and 6.0 for the server.
		psutil.mhtOrderAmt = String.valueOf(bizPrice);
		psutil.mhtOrderDetail = bizShopName + "_" + bizPrice;
		psutil.mhtOrderTimeOut = "3600";
		psutil.notifyUrl = XJConsts.IPAYNOW_CALLBACK_URL;
		psutil.mhtCharset = "UTF-8";
		// The trade number is also put in the reserved field, so it travels inside the order
		// message.
		psutil.mhtReserved = tradeNo;
		// message is final because the response callback below appends to it.
		final String message = psutil.generatePreSignMessage();
		
		Log.d("YQPAY", "presign: " + message);
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("tradeno", tradeNo);
		params.put("price", bizPrice * 0.01);
		params.put("appid", bizAppId);
		params.put("channelid", bizChannelId);
		params.put("shopname", bizShopName);
		params.put("account", bizAccount);
		params.put("ts", currentTime);
		params.put("extra", bizExtra);
		params.put("game_cb_url", bizCallbackUrl);
		params.put("paydata", message);
		// The access session goes to getRequestParam together with the map, not as a plain field.
		RequestParams requestParams = XJStringUtil.getRequestParam(params, bizAccessSession);
		Log.e("sdk", "pay request:"+requestParams.toString());
		XJApiListener<JSONObject> httpback = new XJApiListener<JSONObject>() {

			@Override
			public void loadFinish(JSONObject result) {
				try {
					String order = result.getString("return_msg");
					// The string handed on is the pre-sign message, then "&", then return_msg;
					// this is the shape callPayPlugin passes to the plugin. A reply without
					// return_msg throws here and reports a data-check failure.
					order = message + "&" + order;
					Log.d("YQPAY", "order: " + order);
					Log.d("YQPAY", "pay order success");
					if(listener!=null)listener.loadFinish(order);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("YQPAY", "pay order parse error");
					if(listener != null) listener.loadFailed("数据校验出错");
				}
			}

			@Override
			public void loadFailed(String message) {
				Log.e("YQPAY", "pay order request error: " + message);
				if(listener != null) listener.loadFailed(message);
			}	
    		
        };
        Log.d("YQPAY", "pay order request");
        XJApiClient.post(XJConsts.ORDER_URL, requestParams, httpback);
        // The trade number is returned at once, before the request completes, so the caller has it
        // for notifyServer even if the order later fails.
        return tradeNo;
		
	}
	
	public static void callPayPlugin(final String message, final XJApiListener<String> listener) {
		ReceivePayResult receivePayResult = new ReceivePayResult() {
            @Override
            public void onIpaynowTransResult(ResponseParams responseParams) {
                String respCode = responseParams.respCode;
                String errorCode = responseParams.errorCode;
                String respMsg = responseParams.respMsg;
                // respCode must not be null here. "00" is the only success code, and it passes
                // back the same message that was paid.
                if (respCode.equals("00")) {
                	Log.d("YQPAY", "pay success");
                	if(listener != null) listener.loadFinish(message);
                } else {
                    // 交易失败
                	Log.d("YQPAY", "pay error");
                    StringBuilder str = new StringBuilder();
                    // "02" reads as cancelled, "01" as failed with an error code and reason, and
                    // "03" as unknown with a reason. Any other code is reported raw, for example
                    // "respCode=99 respMsg=x".
                    if (respCode.equals("02")) {
                        str.append("交易状态:取消");
                    } else if (respCode.equals("01")) {
                        str.append("交易状态:失败").append(" 错误码:").append(errorCode);
                        str.append(" 原因:" + respMsg);
                    } else if (respCode.equals("03")) {
                        str.append("交易状态:未知");
                        str.append(" 原因:" + respMsg);
                    } else {
                        str.append("respCode=").append(respCode).append(" respMsg=").append(respMsg);
                    }
                    if(listener != null) listener.loadFailed(str.toString());
                }
            }
        };
        Log.d("YQPAY", "pay plugin request");
        // The receiver is registered before pay starts, so the result has somewhere to go.
        IpaynowPlugin.getInstance().setCallResultReceiver(receivePayResult).pay(message);
	}
	
	public static void notifyServer(String bizTradeNo, String bizAppId, String bizAccount, String bizAccessSession, XJApiListener<JSONObject> listener) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("out_trade_no", bizTradeNo);
		params.put("account", bizAccount);
		params.put("appid", bizAppId);
		RequestParams requestParams = XJStringUtil.getRequestParam(params, bizAccessSession);
		Log.d("YQPAY", "pay notify server request");
        // Uses the default return_code and return_msg keys, so the listener gets the whole reply
        // only when return_code is 0.
        XJApiClient.post(XJConsts.NOTIFY_SERVER_URL, requestParams, listener);
	}
	
}
