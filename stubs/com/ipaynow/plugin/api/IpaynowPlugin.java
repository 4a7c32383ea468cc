package com.ipaynow.plugin.api;

import android.content.Context;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

/**
 * Stand-in for the ipaynow payment plugin, a billing service that can't be had here. It takes no
 * money: every pay answers unpaid ("01"), unless a test's own call to setPaid(true) says otherwise.
 */
public class IpaynowPlugin {

    private static IpaynowPlugin instance = null;
    private static boolean paid = false;
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        if (instance == null) {
            instance = new IpaynowPlugin();
        }
        return instance;
    }

    /** For tests only: whether the next payments succeed. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public IpaynowPlugin init(Context context) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receivePayResult) {
        receiver = receivePayResult;
        return this;
    }

    public void pay(String preSignMessage) {
        ResponseParams params = new ResponseParams();
        params.respCode = paid ? "00" : "01";
        params.errorCode = paid ? "" : "unpaid";
        params.respMsg = paid ? "paid" : "stand-in plugin: no payment was made";
        if (receiver != null) {
            receiver.onIpaynowTransResult(params);
        }
    }
}
