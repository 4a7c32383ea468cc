/*
 * A Robolectric run that drives ExampleGameActivity through three flows in a row: it registers a
 * new account from the login screen, pays 600 on XJPayActivity, then pays through PaySdk's channel
 * dialog against the order path of the address GameServer.start returns. Each flow starts an
 * activity, which next takes from the game's started-activity queue. The run then acts on that
 * activity's views by resource name and waits for it to finish, so one flow is over before the
 * next begins. Outcomes are printed rather than asserted; the only checks are waitFor's own, which
 * fail if a screen never closes.
 */
package com.zenverex.example;

import static com.zenverex.pay.SdkTestSupport.click;
import static com.zenverex.pay.SdkTestSupport.idle;
import static com.zenverex.pay.SdkTestSupport.next;
import static com.zenverex.pay.SdkTestSupport.type;
import static com.zenverex.pay.SdkTestSupport.view;
import static com.zenverex.pay.SdkTestSupport.waitFor;

import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import com.zenverex.pay.activity.XJPayActivity;
import com.zenverex.pay.activity.XJUserActivity;

import gameserver.GameServer;

import org.dalvaria.paysdk.PayLoadingActivity;
import org.dalvaria.paysdk.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the example game under Robolectric against the stand-ins of stubs/, taking the SDK's
 * screens as a player would: register, log in, pay, then pay through PaySdk's Alipay channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void play() throws Exception {
        String server = GameServer.start();
        System.out.println("stand-in server: " + server);
        // the phone: mounted external storage and an ANDROID_ID
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric builds the activity through create, start and resume, so XJPlatform and
        // PaySdk are initialised before anything else runs.
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // The content resolver comes from the activity, so ANDROID_ID can only be set once the
        // activity exists, and it is in place before login is called.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2ab39d4e77");
        // The name ends in the clock's last five digits, e.g. 123456789 % 100000 gives
        // player56789, so repeated runs seldom pick a name already registered.
        String name = "player" + System.currentTimeMillis() % 100000;

        game.login();
        XJUserActivity user = next(game, XJUserActivity.class);
        System.out.println("player: opens the register screen, registers " + name);
        click(user, "R.id.xj_login_register");
        type(user, "R.id.xj_register_username", name);
        type(user, "R.id.xj_register_password", "secret88");
        click(user, "R.id.xj_register_register");
        // Registering logs the new account in, and the user activity finishing is the sign that
        // the flow ended.
        waitFor(user::isFinishing);

        game.buyGems();
        XJPayActivity pay = next(game, XJPayActivity.class);
        TextView order = view(pay, "R.id.xj_payInfoText");
        System.out.println("player: sees the order: " + order.getText() + ", picks Alipay");
        click(pay, "R.id.xj_alipay_btn");
        waitFor(pay::isFinishing);
        System.out.println("player: sees the toast: " + ShadowToast.getTextOfLatestToast());

        game.buyWithPaySdk("order-" + System.currentTimeMillis(), "6.00", server + "/pay/order");
        // Running the main looper lets the channel dialog appear before it is looked up as the
        // latest dialog.
        idle();
        System.out.println("player: picks Alipay in PaySdk's channel dialog");
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_ll_alipay_container).performClick();
        PayLoadingActivity loading = next(game, PayLoadingActivity.class);
        waitFor(loading::isFinishing);
        // A final idle runs what the main looper still holds, so the PaySdk handler can print
        // before the run ends.
        idle();
    }
}
