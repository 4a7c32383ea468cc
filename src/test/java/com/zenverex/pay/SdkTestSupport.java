/*
 * Helpers shared by the tests. The constructor starts GameServer, mounts external storage, builds
 * a plain activity to act as the game, sets its ANDROID_ID and initialises XJPlatform with app1.
 * This way each test begins with a ready SDK. login and loginAs take the player's steps and
 * collect the three values the login callback receives into loggedIn. The static helpers find the
 * top fragment of an SDK activity and act on its views by resource name, running the main looper
 * so posted work and replies from other threads take effect.
 */
package com.zenverex.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.zenverex.pay.activity.XJBaseFragmentActiviy;
import com.zenverex.pay.activity.XJUserActivity;
import com.zenverex.pay.services.XJApiListener;
import com.zenverex.pay.services.XJUserApi;
import com.zenverex.pay.util.RSA;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Shared set-up: the device, the stand-in server, the game's activity and the SDK's screens. */
public class SdkTestSupport {

    /** What the login callback received: uid, account, session. */
    public final List<String> loggedIn = new ArrayList<String>();
    /**
     * The activity the SDK is started from; next reads the activities it starts.
     */
    public Activity game;

    public SdkTestSupport() throws Exception {
        GameServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertTrue(XJPlatform.getInstance().init(game, "app1", "https://game.example/cb"));
    }

    /** The game calls login; the activity it starts is built as Android would. */
    public XJUserActivity login() {
        assertTrue(XJPlatform.getInstance().login(game, (uid, account, session) -> {
            loggedIn.add(uid);
            loggedIn.add(account);
            loggedIn.add(session);
        }));
        return next(game, XJUserActivity.class);
    }

    /** Registers the account at the server, then logs in with it through the login form. */
    public XJUserActivity loginAs(String name, String password) throws Exception {
        List<String> answers = new ArrayList<String>();
        // The account is registered directly through XJUserApi with an empty channel and an
        // RSA-encrypted password, then waited for. A failure message also counts as an answer, so
        // a name that already exists still goes on to the form login.
        XJUserApi.register(game, "app1", "", name, RSA.encrypt(password), new XJApiListener<JSONObject>() {
            public void loadFinish(JSONObject result) { answers.add("ok"); }
            public void loadFailed(String message) { answers.add(message); }
        });
        waitFor(() -> !answers.isEmpty());
        XJUserActivity user = login();
        type(user, "R.id.xj_login_username", name);
        type(user, "R.id.xj_login_password", password);
        click(user, "R.id.xj_login_login");
        // The callback only fires once the login request has been answered, so the test waits for
        // it.
        waitFor(() -> !loggedIn.isEmpty());
        return user;
    }

    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    /** The started activity's controller, for a test that re-creates it as the system would. */
    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each started activity can be
        // built only once.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
    }

    /** Runs the main looper until the condition holds; the stand-in answers on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of idling and a 10 ms sleep, about ten seconds plus the work done,
        // before the assertion below fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment top(XJBaseFragmentActiviy activity) {
        // Idling first commits pending fragment transactions, so the fragment returned is the one
        // just switched to.
        idle();
        return activity.getSupportFragmentManager()
                .findFragmentById(activity.getResId("R.id.xj_fragment_container"));
    }

    public static <T extends View> T view(XJBaseFragmentActiviy activity, String name) {
        View root = top(activity).getView();
        // An id not found in the top fragment's view gives null, and type or click then stops with
        // a NullPointerException.
        return root.findViewById(activity.getResId(name));
    }

    public static void type(XJBaseFragmentActiviy activity, String name, String text) {
        ((TextView) view(activity, name)).setText(text);
    }

    /**
     * Unlike type, click idles afterwards, so a screen switched to by the click is on top before
     * the next lookup.
     */
    public static void click(XJBaseFragmentActiviy activity, String name) {
        view(activity, name).performClick();
        idle();
    }
}
