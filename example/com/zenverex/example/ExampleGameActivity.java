/*
 * An activity that plays the game's side of both SDKs and prints every answer it gets. On creation
 * it initialises XJPlatform with an app id and a callback address and registers a PaySdk handler.
 * The handler prints the code and error message of each result. login, buyGems and buyWithPaySdk
 * are called from outside once the activity exists, as ExampleGameRun does, and each starts one
 * SDK flow whose callback prints the outcome.
 */
package com.zenverex.example;

import android.app.Activity;
import android.os.Bundle;

import com.zenverex.pay.XJLoginCallback;
import com.zenverex.pay.XJPayCallback;
import com.zenverex.pay.XJPlatform;

import org.dalvaria.paysdk.PayHandler;
import org.dalvaria.paysdk.PaySdk;

/**
 * An example game: it does the game's part, calling both SDKs and printing what they answer.
 */
public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("game: init -> " + XJPlatform.getInstance().init(this, "1001", "https://game.example/paycb"));
        // 0 is the default given for a missing code, so a result without one prints code=0.
        PayHandler handler = data -> System.out.println("game: PaySdk result code=" + data.getIntExtra("code", 0)
                + " error_msg=" + data.getStringExtra("error_msg"));
        PaySdk.initSdk(handler);
    }

    public void login() {
        XJPlatform.getInstance().login(this, new XJLoginCallback() {
            @Override
            public void onSuccess(String uid, String account, String session) {
                System.out.println("game: login success uid=" + uid + " account=" + account + " session=" + session);
            }
        });
    }

    public void buyGems() {
        // The amount is an int in hundredths: XJPayTest shows 600 displayed as 6.00 and 57 as
        // 0.57.
        XJPlatform.getInstance().pay(this, 600, "60 gems", null, new XJPayCallback() {
            @Override
            public void onSuccess() {
                System.out.println("game: pay success");
            }

            @Override
            public void onFailed(String msg) {
                System.out.println("game: pay failed: " + msg);
            }
        });
    }

    public void buyWithPaySdk(String orderId, String amount, String payServerUrl) {
        // The PaySdk channel dialog is shown through the activity's fragment manager, so this must
        // run while the activity is alive.
        PaySdk.showPaymentChannels(getFragmentManager(), orderId, amount, payServerUrl);
    }
}
