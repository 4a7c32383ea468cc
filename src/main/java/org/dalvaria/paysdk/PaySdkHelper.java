/*
 * Static state and glue shared by the payment flow: the host's PayHandler, a lazily created WeChat
 * API object, and the PayLoadingActivity waiting for a payment app to answer. PayLoadingActivity
 * calls callAliPayV1 or sendWXReq, and each records that activity. onAliPayResult or onWXPayResp
 * then closes it and maps the outcome to a code and message, which handlePaymentResult wraps in an
 * Intent for the handler. Codes are 1 for success, 0 for a user cancel, 2 for a WeChat
 * communication error and -1 for other failures.
 */
package org.dalvaria.paysdk;

import android.content.Intent;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PaySdkHelper {

    private static final String TAG = "paysdk";
    /**
     * 支付服务器接口类
     */
    private static PayHandler m_paramPayHandler = null;

    private static IWXAPI m_wxApi = null;

    /**
     * Set when a payment app is invoked and cleared once its result is handled or the activity is
     * destroyed; onWXPayResp ignores responses while it is null.
     */
    private static PayLoadingActivity m_activity = null;

    public static void init(PayHandler handler){
        // Resetting the API object makes the next sendWXReq create it again with that request's
        // appid.
        m_wxApi = null;
        m_paramPayHandler = handler;
    }

    public static void clearPayLoadingActivity(){
        m_activity = null;
    }

    public static void handlePaymentResult(String msg,int payResult){
        if (m_paramPayHandler != null) {
            Intent localIntent = new Intent();
            localIntent.putExtra("code", payResult);
            localIntent.putExtra("error_msg", msg);
            m_paramPayHandler.handlePayResult(localIntent);
        }
    }

    public static void sendWXReq(PayLoadingActivity activity,String appid,String partnerid,String prepayid,String noncestr,
                                 String timestamp,String packageValue,String sign){

        // The API object is built only once, with the appid of the first request after init; later
        // requests reuse it.
        if (m_wxApi == null) {
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            m_wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appid);
        }

        // Recorded before sending so that onWXPayResp can close this activity when WeChat answers.
        m_activity = activity;
        PayReq request = new PayReq();
        request.appId = appid;
        request.partnerId = partnerid;
        request.prepayId = prepayid;
        request.nonceStr = noncestr;
        request.timeStamp = timestamp;
        request.packageValue = packageValue;
        request.sign= sign;
        m_wxApi.sendReq(request);
    }

    public static void onWXPayReq(BaseReq req) {
    }

    public static void onWXPayResp(BaseResp resp) {
        Log.d(TAG, "onWXPayResp, errCode = " + resp.errCode + " , errStr:" + resp.errStr);
        // Only pay responses with a pending activity are handled; clearing m_activity means a
        // repeated response is not reported twice.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && m_activity != null) {
            m_activity.onExit();
            m_activity = null;
            switch (resp.errCode){
                case BaseResp.ErrCode.ERR_OK:
                    handlePaymentResult("success",1);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    handlePaymentResult("you cancel pay",0);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    handlePaymentResult("wxAuth error",-1);
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    handlePaymentResult("wxComm error",2);
                    break;
                default:
                    handlePaymentResult("wxOther code:" + resp.errCode,-1);
                    break;
            }
        }
    }

    public static String callAliPayV1(PayLoadingActivity activity,String orderInfo){
        m_activity = activity;
        String result = new PayTask(activity).pay(orderInfo, true);
        Log.d("TAG", "callAliPayV1 result:" + result);
        return result;
    }

    public static void onAliPayResult(String rawResult){
        if (m_activity != null){
            m_activity.onExit();
            m_activity = null;
        }
        if(rawResult == null) {
            handlePaymentResult("alipay return null", -1);
            return;
        }
        if(rawResult.length() <= 0) {
            handlePaymentResult("alipay return empty",-1);
            return;
        }

        String resultStatus = "";
        String result = "";
        String memo = "";
        // The raw result is split on semicolons into parts such as resultStatus={9000}, and each
        // part is read with getValue.
        String result_strs[] = rawResult.split(";");
        for (String nextResult : result_strs) {
            if (nextResult.startsWith("resultStatus")) {
                resultStatus = getValue(nextResult, "resultStatus");
            }
            if (nextResult.startsWith("result")) {
                result = getValue(nextResult, "result");
            }
            if (nextResult.startsWith("memo")) {
                memo = getValue(nextResult, "memo");
            }
        }
        Log.d(TAG, "onAliPayResult, resultStatus = " + resultStatus + " , result:" + result + " , memo:" + memo);

        // only 9000 is a confirmed payment; 8000 (still processing) is reported with its status
        if (resultStatus.equals("9000")){
            handlePaymentResult("success",1);
        }else {
            // A status of 6001 is reported as a user cancel with code 0; any other status is
            // passed as the message with code -1.
            if (resultStatus.equals("6001")) {
                handlePaymentResult("you cancel pay",0);
            }else {
                handlePaymentResult(resultStatus,-1);
            }
        }
    }

    /**
     * Returns the text between key={ and the last closing brace: for "resultStatus={9000}" the
     * prefix has 14 characters, so the substring runs from index 14 to 18 and yields "9000".
     */
    private static String getValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix)
                + prefix.length(), content.lastIndexOf("}"));
    }
}
