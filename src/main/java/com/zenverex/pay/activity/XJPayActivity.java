/*
 * Runs one payment. `onCreate` shows an order fragment holding the pay details, and
 * `orderRequestSuccess` or `orderRequestFailed` receive the order outcome. `callPayPlugin` hands
 * the returned pay info to `XJPayApi`. Once the plugin reports success, `scheduleNotify` confirms
 * the order with the server, retrying with growing delays. Every end path finishes the activity,
 * then calls `XJConfigManager.payCallback` if set and clears it.
 */
package com.zenverex.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.zenverex.pay.fragment.XJOrderFragment;
import com.zenverex.pay.manager.XJConfigManager;
import com.zenverex.pay.services.XJApiListener;
import com.zenverex.pay.services.XJPayApi;
import com.zenverex.pay.util.GeneraryUsing;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class XJPayActivity extends XJBaseFragmentActiviy {
    /**
     * Indexed by `attempt - 1`, so with 4 entries the first notify waits 2000 ms and retries wait
     * 5000, 10000 and 20000 ms.
     */
    private static final int retryDelays[] = { 20000, 10000, 5000, 2000 };
    /**
     * Set by orderRequestSuccess and sent to the server by scheduleNotify.
     */
    private String orderNo = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same layout as the login activity, which supplies the fragment container.
        setContentView(getResId("R.layout.xj_user_activity"));

        Intent intent = getIntent();
        // Falls back to 0 when the extra is missing; `XJPlatform.pay` only starts this activity
        // with a positive amount.
        int amount = intent.getIntExtra("amount", 0);
        String productName = intent.getStringExtra("productName");
        String extra = intent.getStringExtra("extra");

        String loginName = XJConfigManager.getLoginName(getApplicationContext());
        String loginSession = XJConfigManager.getLoginSession(getApplicationContext());

        // A re-created activity has its order fragment back from the system, without the pay info.
        XJOrderFragment shownFragment = (XJOrderFragment) getSupportFragmentManager()
                .findFragmentById(getResId("R.id.xj_fragment_container"));
        if (shownFragment != null) {
            shownFragment.SetPayInfo(loginName, loginSession, amount, productName, extra);
            // Returning here keeps a second order fragment from being stacked over the restored
            // one.
            return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        XJOrderFragment orderFragment = new XJOrderFragment(this);
        orderFragment.SetPayInfo(loginName, loginSession, amount, productName, extra);
        fragmentTransaction.add(getResId("R.id.xj_fragment_container"), orderFragment);
        // The back stack count becomes 1 while the order fragment is shown.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void callPayCancel() {
        // Each end path finishes before reporting, and clears the callback afterwards so no later
        // path can report a second time.
        finish();

        if (XJConfigManager.payCallback != null) {
            XJConfigManager.payCallback.onFailed(getStringRes("R.string.xj_pay_cancel"));
            XJConfigManager.payCallback = null;
        }
    }

    public void orderRequestSuccess(String orderNo, String payInfo) {
        this.orderNo = orderNo;

        FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {
            // Removes the order fragment at once, before the plugin is started below.
            manager.popBackStackImmediate();
        }

        callPayPlugin(payInfo);
    }

    public void orderRequestFailed(String msg) {
        finish();

        // The toast text is the localised prefix followed by `msg`.
        GeneraryUsing.showToast(this, getStringRes("R.string.xj_pay_request_order_error") + msg);

        if (XJConfigManager.payCallback != null) {
            XJConfigManager.payCallback.onFailed(msg);
            XJConfigManager.payCallback = null;
        }
    }

    public void callPayPlugin(final String payInfo) {
        // Posted to the UI thread, so the plugin is started there whichever thread called this
        // method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XJPayApi.callPayPlugin(payInfo, new XJApiListener<String>() {
                    @Override
                    public void loadFinish(String message) {
                        showDialog(getStringRes("R.string.xj_pay_notify_server"));
                        // Starts with attempt 4, the last index of `retryDelays`, so the first
                        // notify runs about 2 seconds later while the non-cancellable dialog
                        // covers the screen.
                        scheduleNotify(retryDelays.length);
                    }

                    @Override
                    public void loadFailed(String errMsg) {
                        Log.e("sdk", "errMsg" + errMsg);
                        GeneraryUsing.showToast(XJPayActivity.this, getStringRes("R.string.xj_pay_error")
                                + errMsg);

                        // A plugin failure ends the payment without any server notify.
                        finish();

                        if (XJConfigManager.payCallback != null) {
                            XJConfigManager.payCallback.onFailed(errMsg);
                            XJConfigManager.payCallback = null;
                        }
                    }
                });
            }
        });
    }

    /**
     * 延时通知服务器支付结果，失败时按剩余次数重试
     */
    private void scheduleNotify(final int attempt) {
        // A new Timer is used for each attempt; its task only posts work to the UI thread, then ends
        // the timer's thread.
        final Timer timer = new Timer();
        // Waits `retryDelays[attempt - 1]` ms; `attempt` must stay between 1 and
        // `retryDelays.length` or the index is out of range.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Login name and session are read again at each attempt rather than
                        // captured when the payment began.
                        String loginName = XJConfigManager.getLoginName(getApplicationContext());
                        String loginSession = XJConfigManager.getLoginSession(getApplicationContext());
                        String appId = XJConfigManager.getAppId();
                        XJPayApi.notifyServer(orderNo, appId, loginName, loginSession, new XJApiListener<JSONObject>() {
                            @Override
                            public void loadFinish(JSONObject object) {
                                hiddenDialog();

                                GeneraryUsing.showToast(XJPayActivity.this,
                                        getStringRes("R.string.xj_pay_server_success"));

                                finish();

                                if (XJConfigManager.payCallback != null) {
                                    // Success is reported only after the server confirms the
                                    // order, not when the plugin finishes.
                                    XJConfigManager.payCallback.onSuccess();
                                    XJConfigManager.payCallback = null;
                                }
                            }

                            @Override
                            public void loadFailed(String message) {
                                // Counts down: a failure at attempt 4 schedules attempt 3 after
                                // 5000 ms, and so on. The failure at attempt 1 is final, which
                                // gives at most four notifies.
                                if (attempt > 1) {
                                    scheduleNotify(attempt - 1);
                                } else {
                                    // Only this final failure hides the dialog; between retries it
                                    // stays up.
                                    hiddenDialog();

                                    GeneraryUsing.showToast(XJPayActivity.this,
                                            getStringRes("R.string.xj_pay_server_error") + message);

                                    finish();

                                    if (XJConfigManager.payCallback != null) {
                                        XJConfigManager.payCallback.onFailed(message);
                                        XJConfigManager.payCallback = null;
                                    }
                                }
                            }
                        });
                    }
                });

                cancel();
                timer.cancel();
            }

        }, retryDelays[attempt - 1]);
    }

    @Override
    public void onBackPressed() {
        Log.e("sdk", "pay activity onbackpressed");

        FragmentManager manager = getSupportFragmentManager();

        if (manager != null) {

            Log.e("sdk", "pay activity onbackpressed manager.getBackStackEntryCount():"
                    + manager.getBackStackEntryCount());

            // Never pops the last entry and never calls super, so back cannot close the pay screen
            // or skip its callback. After orderRequestSuccess the count is 0 and back does nothing.
            if (manager.getBackStackEntryCount() > 1) {
                manager.popBackStackImmediate();
            }
        }
    }
}
