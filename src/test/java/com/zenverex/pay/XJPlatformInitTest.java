/*
 * Robolectric tests of platform start-up. The first test builds SdkTestSupport and expects the
 * config manager to hold app id app1, the pay callback and channel ch01, then expects login to put
 * the login fragment on top of the user activity. The second test forces the config manager back
 * to uninitialised and expects init to refuse an empty app id or a null callback. With no init
 * succeeding, it then expects login and pay to answer false.
 */
package com.zenverex.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenverex.pay.activity.XJUserActivity;
import com.zenverex.pay.fragment.XJLoginFragment;
import com.zenverex.pay.manager.XJConfigManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XJPlatformInitTest {

    @Test
    public void initKeepsConfigAndLoginOpensTheLoginForm() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport();
        assertEquals("app1", XJConfigManager.getAppId());
        assertEquals("https://game.example/cb", XJConfigManager.getPayCallback());
        assertEquals("ch01", XJConfigManager.getChannelId());

        XJUserActivity user = sdk.login();
        assertTrue(SdkTestSupport.top(user) instanceof XJLoginFragment);
    }

    @Test
    public void emptyAppIdOrKeyFailsAndLoginAndPayThenFail() throws Exception {
        // the platform as a game process starts it: not yet initialised
        Field initialized = XJConfigManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // Set with a null target works only because the field is static; clearing it undoes any
        // init that an earlier setup left behind.
        initialized.set(null, false);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        assertFalse(XJPlatform.getInstance().init(game, "", "https://game.example/cb"));
        assertFalse(XJPlatform.getInstance().init(game, "app1", null));
        assertFalse(XJPlatform.getInstance().login(game, (uid, account, session) -> { }));
        assertFalse(XJPlatform.getInstance().pay(game, 600, "gems", null, null));
    }
}
