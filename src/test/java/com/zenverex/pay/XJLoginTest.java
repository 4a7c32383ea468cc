package com.zenverex.pay;

import static com.zenverex.pay.SdkTestSupport.click;
import static com.zenverex.pay.SdkTestSupport.top;
import static com.zenverex.pay.SdkTestSupport.type;
import static com.zenverex.pay.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenverex.pay.activity.XJUserActivity;
import com.zenverex.pay.fragment.XJLoginFragment;
import com.zenverex.pay.manager.XJAccountManager;
import com.zenverex.pay.manager.XJConfigManager;
import com.zenverex.pay.services.XJApiListener;
import com.zenverex.pay.services.XJUserApi;
import com.zenverex.pay.util.RSA;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XJLoginTest {

    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
    }

    @Test
    public void passwordLogin() throws Exception {
        List<String> answers = new ArrayList<String>();
        XJUserApi.register(sdk.game, "app1", "", "player01", RSA.encrypt("secret1"), new XJApiListener<JSONObject>() {
            public void loadFinish(JSONObject result) { answers.add("ok"); }
            public void loadFailed(String message) { answers.add(message); }
        });
        waitFor(() -> !answers.isEmpty());
        assertEquals("ok", answers.get(0));

        XJUserActivity user = sdk.login();
        assertTrue(top(user) instanceof XJLoginFragment);
        type(user, "R.id.xj_login_username", "player01");
        type(user, "R.id.xj_login_password", "secret1");
        click(user, "R.id.xj_login_login");
        waitFor(() -> !sdk.loggedIn.isEmpty());

        assertEquals("player01", sdk.loggedIn.get(1));
        assertEquals(sdk.loggedIn.get(2), XJConfigManager.getLoginSession(user));
        assertEquals("player01", XJConfigManager.getLoginName(user));
        XJAccountManager.loadAccounts();
        assertNotNull(XJAccountManager.getToken("player01"));
        assertTrue(user.isFinishing());
    }
}
