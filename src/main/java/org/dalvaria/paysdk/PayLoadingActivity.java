/*
 * Runs one payment: onCreate checks the order extras and shows a loading dialog, then
 * connectPayServer posts the order as JSON on a worker thread and, by channel number, hands the
 * server's answer to Alipay or WeChat through PaySdkHelper. Failures before a payment app takes
 * over go through resultReturn, which closes the activity and reports a message and code. An
 * Alipay result comes back through m_Handler on the main thread. A WeChat result arrives later in
 * PaySdkHelper.onWXPayResp, which calls onExit.
 */
package org.dalvaria.paysdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class PayLoadingActivity extends Activity {

    private static final String TAG = "paysdk";

    private LoadingProgressDialog loadingProgressDialog = null;

    /**
     * Parsed from the PayChannel extra in onCreate; 0 selects the Alipay branch and 1 the WeChat
     * branch in connectPayServer, and any other value ends with code -2.
     */
    private int m_nPayChannel = -1;
	private String m_strOrderId = "";
    private String m_strAmount = "";

	/**
	 * 支付宝支付业务
	 */
	@SuppressLint("HandlerLeak")
	private Handler m_Handler = new Handler() {
		// m_Handler is created with the activity on the main thread, so this runs there; it passes
		// the raw Alipay result posted by the worker thread to PaySdkHelper.onAliPayResult.
		public void handleMessage(Message msg) {
			switch (msg.what) {
            case PayGlobal.SDK_ALIPAY_FLAG: {
                String result = (String) msg.obj;
                PaySdkHelper.onAliPayResult(result);
                break;
            }
            default:
                break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

        // Each absent extra is reported with code -1 and the activity finishes without contacting
        // the server; the first absent one in this order becomes the message.
        Bundle localBundle = getIntent().getExtras();
        if (localBundle == null) {
            this.resultReturn("localBundle is null", -1);
            return;
        }

        if (localBundle.getString("PayChannel") == null) {
            this.resultReturn("PayChannel is null", -1);
            return;
        }

        if (localBundle.getString("PayOrderId") == null) {
            this.resultReturn("PayOrderId is null", -1);
            return;
        }

        if (localBundle.getString("PayAmount") == null) {
            this.resultReturn("PayAmount is null", -1);
            return;
        }

        if (localBundle.getString("PayUrl") == null) {
            this.resultReturn("PayUrl is null", -1);
            return;
        }

        String strPayChannel = localBundle.getString("PayChannel");
        // PayChannel must be a decimal integer; Integer.parseInt throws on anything else.
        this.m_nPayChannel = Integer.parseInt(strPayChannel);
        String strPayOrderId = localBundle.getString("PayOrderId");
        String strPayAmount = localBundle.getString("PayAmount");
        String strPayUrl = localBundle.getString("PayUrl");

        // The request body has the form {"channel":"0","order_no":"A1","amount":"9.90"}, with all
        // three values sent as strings.
        JSONObject payInfo = new JSONObject();
        try {
            payInfo.put("channel",strPayChannel);
            payInfo.put("order_no",strPayOrderId);
            payInfo.put("amount",strPayAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.loadingProgressDialog = new LoadingProgressDialog(this, R.style.LoadingDialog);
        this.loadingProgressDialog.show();

        // Returns at once; the request and everything after it run on a worker thread.
        this.connectPayServer(strPayUrl, payInfo.toString());
	}

	@Override
	protected void onDestroy() {
        Log.d(TAG, "onDestroy");
		super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity; the null check
        // skips this when onExit already dismissed it.
        if (loadingProgressDialog != null){
            loadingProgressDialog.dismiss();
            loadingProgressDialog = null;
        }
        // Drops the helper's static reference, so a WeChat response arriving after this point is
        // no longer reported.
        PaySdkHelper.clearPayLoadingActivity();
	}

    public void onExit(){
        Log.d(TAG, "onExit");
        // Called by resultReturn and by PaySdkHelper when a payment app answers; setting the field
        // to null lets onDestroy skip a second dismiss.
        if (loadingProgressDialog != null){
            loadingProgressDialog.dismiss();
            loadingProgressDialog = null;
        }
        this.finish();
    }

	/**
	 * Codes used by this class: -1 for an absent extra, -2 for a server or response failure.
	 */
	public void resultReturn(String paramString, int paramInt) {
        Log.d(TAG, "back from PayLoadingActivity,result: " + paramString);
        this.onExit();
        PaySdkHelper.handlePaymentResult(paramString,paramInt);
    }

    private void connectPayServer(String urlPath,String data) {
        // A new single-thread executor for each request keeps the network call off the main
        // thread.
        ScheduledExecutorService scheduExec = Executors.newSingleThreadScheduledExecutor();
        scheduExec.execute(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(urlPath);
                    connection = (HttpURLConnection) url
                            .openConnection();
                    connection.setDoOutput(true);// 允许输出
                    connection.setDoInput(true);
                    connection.setRequestMethod("POST");
                    connection.setUseCaches(false);
                    // Connecting and reading each give up after 10000 ms, which lands in the catch
                    // below with code -2.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestProperty("Content-Type",
                            "application/json");

                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    byte[] bytes = data.getBytes("utf-8");
                    out.write(bytes, 0, bytes.length);
                    out.flush();
                    out.close();

                    // getInputStream throws for an error status such as 404 or 500, which also
                    // ends in the catch below.
                    BufferedReader buffer = new BufferedReader(
                            new InputStreamReader(connection.getInputStream(),"utf-8"));
                    String temp;
                    String backdata = "";
                    while ((temp = buffer.readLine()) != null) {
                        backdata += temp;
                    }
                    buffer.close();
                    connection.disconnect();

                    if(backdata.length() <= 0){
                        resultReturn("PayServer return empty",-2);
                        return;
                    }

                    switch (m_nPayChannel){
                        case 0:
                            try {
                                JSONObject jbdata = new JSONObject(backdata);
                                // The server must answer with an "orderinfo" string for Alipay;
                                // its value is passed unchanged to the Alipay SDK.
                                if (!jbdata.has("orderinfo")) {
                                    resultReturn("PayServer return Alipayparam wrong",-2);
                                    return;
                                }
                                // This call returns only when the Alipay flow ends, so it runs
                                // here on the worker thread; the result is then posted to
                                // m_Handler so that onAliPayResult and onExit run on the main
                                // thread.
                                String rawResult = PaySdkHelper.callAliPayV1(PayLoadingActivity.this,jbdata.getString("orderinfo"));
                                Message msg = new Message();
                                msg.what = PayGlobal.SDK_ALIPAY_FLAG;
                                msg.obj = rawResult;
                                m_Handler.sendMessage(msg);
                            }catch (JSONException e){
                                e.printStackTrace();
                                resultReturn("PayServer return Alipayparam error",-2);
                                return;
                            }
                            break;
                        case 1:
                            try {
                                JSONObject jbdata = new JSONObject(backdata);
                                // All seven WeChat fields must be present; an absent one is
                                // reported as -2 before any request reaches WeChat.
                                if (!jbdata.has("package")
                                        || !jbdata.has("appid")
                                        || !jbdata.has("sign")
                                        || !jbdata.has("partnerid")
                                        || !jbdata.has("prepayid")
                                        || !jbdata.has("noncestr")
                                        || !jbdata.has("timestamp")) {
                                    resultReturn("PayServer return WXparam wrong",-2);
                                    return;
                                }
                                // No result is reported here: the activity stays open until
                                // PaySdkHelper.onWXPayResp receives WeChat's answer.
                                PaySdkHelper.sendWXReq(PayLoadingActivity.this,
                                        jbdata.getString("appid"),jbdata.getString("partnerid"),
                                        jbdata.getString("prepayid"),jbdata.getString("noncestr"),
                                        jbdata.getString("timestamp"),jbdata.getString("package"),
                                        jbdata.getString("sign"));
                            }catch (JSONException e){
                                e.printStackTrace();
                                resultReturn("PayServer return WXparam error",-2);
                                return;
                            }
                            break;
                        default:
                            resultReturn("PayServer return wrong",-2);
                            break;
                    }
                } catch (Exception e) {
                    // Any other exception, including a bad URL, an I/O failure or a timeout, is
                    // reported as a connection error with code -2.
                    e.printStackTrace();
				    resultReturn("connect PayServer error",-2);
                } finally {
                    // also after an error status or a timeout, so the socket is released
                    if (connection != null) connection.disconnect();
                }
            }
        });
        // the thread ends once this one task is done
        scheduExec.shutdown();
    } 
}
