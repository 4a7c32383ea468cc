/*
 * Entry point for a game. `init` records the package name and sets up the config manager and the
 * Ipaynow plugin. `init` must succeed before `login` or `pay`, which both check
 * `XJConfigManager.isInit()`. `login` and `pay` validate their arguments, store the caller's
 * callback in a static field of `XJConfigManager`, then open the SDK's login or pay activity.
 * Results reach the game only through those stored callbacks, never through `onActivityResult`.
 * Each public call logs and returns false when arguments are invalid or the platform is not
 * initialised.
 */
package com.zenverex.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.zenverex.pay.activity.XJPayActivity;
import com.zenverex.pay.activity.XJUserActivity;
import com.zenverex.pay.manager.XJConfigManager;

/**
 * 游戏平台类，游戏调用平台中的方法和模块通过此类。
 * <p>
 * 此平台初始化后可以进行用户登录、充值等功能。
 */
public class XJPlatform {

    private static XJPlatform instance = null;
    public static String packageName = "";

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static XJPlatform getInstance() {
        if (instance == null) {
            instance = new XJPlatform();
        }
        return instance;
    }

    /**
     * 游戏平台初始化接口
     * <p>
     * 游戏启动后调用，游戏调用其他平台接口前必须先调用该方法。
     * 
     * @param context
     *            游戏主类
     * @param appId
     *            游戏ID
     * @param dcKey
     *            游戏的key
     * @return 初始化是否成功
     */
    public boolean init(Activity context, String appId, String dcKey) {
        // 参数判断
        if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(dcKey)) {
            Log.e("XJPlatform", "init params error");
            return false;
        }

        // Kept in a public static field, which is set again on each successful `init`.
        packageName = context.getPackageName();

        // 平台初始化
        XJConfigManager.init(context, appId, dcKey);
        IpaynowPlugin.getInstance().init(context);
        return true;
    }

    /**
     * 登录接口
     * 
     * @param context
     *            游戏主类
     * @param callback
     *            登录接口
     * @return 调用是否成功
     */
    public boolean login(Activity context, XJLoginCallback callback) {
        // 参数判断
        if (context == null || callback == null) {
            Log.e("XJPlatform", "login params error");
            return false;
        }

        // 平台初始化判断
        if (!XJConfigManager.isInit()) {
            Log.e("XJPlatform", "platform not init");
            return false;
        }

        // Overwrites any callback stored by an earlier login call.
        XJConfigManager.loginCallback = callback;

        // 转到登陆页面
        Intent intent = new Intent();
        intent.setClassName(context, XJUserActivity.class.getName());
        // A negative request code means Android returns no result to `onActivityResult`, so the
        // stored callback is the only way back.
        context.startActivityForResult(intent, -1);

        return true;
    }

    /**
     * 游戏支付接口
     * 
     * @param context
     *            游戏主类
     * @param amount
     *            价格
     * @param productName
     *            购买的道具名称
     * @param extra
     *            额外的参数
     * @param callback
     *            支付回调
     * @return 调用是否成功
     */
    public boolean pay(Activity context, final int amount, final String productName, String extra,
            XJPayCallback callback) {
        // 参数判断
        if (context == null || amount <= 0 || TextUtils.isEmpty(productName)) {
            Log.e("XJPlatform", "pay params error");
            return false;
        }
        // 平台初始化判断
        if (!XJConfigManager.isInit()) {
            Log.e("XJPlatform", "platform not init");
            return false;
        }

        // The callback is not null-checked here; the pay activity tests it before each call and
        // clears it after reporting.
        XJConfigManager.payCallback = callback;

        Intent intent = new Intent();
        intent.setClassName(context, XJPayActivity.class.getName());
        // `amount` is already known to be positive at this point; `extra` may be null.
        intent.putExtra("amount", amount);
        intent.putExtra("productName", productName);
        intent.putExtra("extra", extra);
        context.startActivityForResult(intent, -1);

        return true;
    }
}
