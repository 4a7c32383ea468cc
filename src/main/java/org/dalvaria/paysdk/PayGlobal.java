/*
 * Holds the message code that marks an Alipay result posted to PayLoadingActivity's handler.
 */
package org.dalvaria.paysdk;

public class PayGlobal {
    /**
     * alipay sdk调用标记
     */
    public static final int SDK_ALIPAY_FLAG = 1;


}
