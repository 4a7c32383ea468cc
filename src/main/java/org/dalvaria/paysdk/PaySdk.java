/*
 * Public entry points: initSdk registers the result handler, showPaymentChannels opens the channel
 * dialog, and the WeChat methods pass WeChat request and response objects on to PaySdkHelper.
 */
package org.dalvaria.paysdk;

import android.app.FragmentManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PaySdk {

    private static final String m_wxAppId = "";

    /**
     * Must be called before a payment starts; results reported while no handler is set are
     * dropped.
     */
    public static void initSdk(PayHandler handler){
        PaySdkHelper.init(handler);
    }

    public static void showPaymentChannels(FragmentManager fm, String payOrderId,String payAmount,String serverUrl){
        PayChannelDialogFragment mPayChannelDialogFragment = new PayChannelDialogFragment();
        mPayChannelDialogFragment.initData(payOrderId,payAmount,serverUrl);
        mPayChannelDialogFragment.show(fm, "fragment_paychannel_dialog");
    }

    public static String getWxAppId(){
        return m_wxAppId;
    }

    public static void onWXPayReq(BaseReq req){
        PaySdkHelper.onWXPayReq(req);
    }

    public static void onWXPayResp(BaseResp resp){
        PaySdkHelper.onWXPayResp(resp);
    }

}
