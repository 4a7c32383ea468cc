package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's PayTask, a billing service that needs Alipay's app or servers. It takes no
 * money: every pay answers unpaid (4000), unless a test's own call to setPaid(true) says otherwise
 * (9000). The answer has Alipay's resultStatus={..};memo={..};result={..} form.
 */
public class PayTask {

    private static boolean paid = false;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether the next payments succeed. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={4000};memo={stand-in: no payment was made};result={}";
    }
}
