/*
 * Receives the user name, session and token after a successful SDK login.
 */
package com.zenverex.pay;

public interface XJLoginCallback {
    /**
     * 登录成功回调
     */
    public void onSuccess(String userName, String session, String token);
}
