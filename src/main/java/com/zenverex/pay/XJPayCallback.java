/*
 * Reports the outcome of a payment: success, or failure with a message.
 */
package com.zenverex.pay;

public interface XJPayCallback {
    /**
     * 支付成功回调
     */
    public void onSuccess();

    /**
     * 支付失败回调
     */
    public void onFailed(String msg);
}
