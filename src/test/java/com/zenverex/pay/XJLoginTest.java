/*
 * Robolectric tests of the SDK's login side, each starting from a new SdkTestSupport. They cover
 * password login and its errors, automatic login with a saved account, re-creating the login
 * screen, registration checks, the terms and forgot-password pages, and phone login with a pin
 * read from GameServer. They also cover visitor login and the saved-accounts list, including a
 * file already on the card. All but loginFormSurvivesRecreation open XJUserActivity through
 * sdk.login, act on views by resource name and then check the toast, the top fragment or the login
 * callback's values.
 */
package com.zenverex.pay;

import static com.zenverex.pay.SdkTestSupport.click;
import static com.zenverex.pay.SdkTestSupport.idle;
import static com.zenverex.pay.SdkTestSupport.top;
import static com.zenverex.pay.SdkTestSupport.type;
import static com.zenverex.pay.SdkTestSupport.view;
import static com.zenverex.pay.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenverex.pay.activity.XJUserActivity;
import com.zenverex.pay.fragment.XJLoginFragment;
import com.zenverex.pay.fragment.XJLoginWithPhoneNumFragment;
import com.zenverex.pay.fragment.XJRegisterFragment;
import com.zenverex.pay.fragment.XJWebFragment;
import com.zenverex.pay.manager.XJAccountManager;
import com.zenverex.pay.manager.XJConfigManager;
import com.zenverex.pay.services.XJConsts;
import com.zenverex.pay.util.ResourceUtil;
import com.zenverex.pay.util.XJFileUtils;
import com.zenverex.pay.widget.XJAutoLoginDialog;

import gameserver.GameServer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XJLoginTest {

    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
    }

    /**
     * Turns a short name into a string resource, e.g. xj_delete becomes R.string.xj_delete.
     */
    private String string(String name) {
        return ResourceUtil.getString(sdk.game, "R.string." + name);
    }

    @Test
    public void passwordLogin() throws Exception {
        XJUserActivity user = sdk.loginAs("player01", "secret1");

        // loggedIn holds uid, account and session at indexes 0, 1 and 2.
        assertEquals("player01", sdk.loggedIn.get(1));
        // The session handed to the game is the one the config keeps for later calls such as
        // payment.
        assertEquals(sdk.loggedIn.get(2), XJConfigManager.getLoginSession(user));
        assertEquals("player01", XJConfigManager.getLoginName(user));
        XJAccountManager.loadAccounts(user);
        assertNotNull(XJAccountManager.getToken("player01"));
        // the token stays in the app's private storage, off the shared card
        assertNull(XJFileUtils.readSdCard(".accounts.data"));
        assertTrue(user.isFinishing());
    }

    @Test
    public void passwordLoginErrors() throws Exception {
        XJUserActivity user = sdk.login();
        type(user, "R.id.xj_login_username", "player09");
        // No password was typed, so the form refuses the login and the login screen stays on top.
        click(user, "R.id.xj_login_login");
        assertEquals(string("xj_login_invalid_user_pass"), ShadowToast.getTextOfLatestToast());
        assertTrue(top(user) instanceof XJLoginFragment);

        type(user, "R.id.xj_login_password", "secret9");
        click(user, "R.id.xj_login_login");
        // With both fields filled the login is sent; for an unknown account the activity still
        // finishes, the error text is shown as a toast, and the callback never fires.
        waitFor(user::isFinishing);
        assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(sdk.loggedIn.isEmpty());
        // The finishing activity has started a new XJUserActivity, which opens on the login form
        // again.
        assertTrue(top(SdkTestSupport.next(user, XJUserActivity.class)) instanceof XJLoginFragment);
    }

    @Test
    public void autoLoginRefreshesTheSessionAndCancelOpensTheForm() throws Exception {
        sdk.loginAs("player02", "secret2");
        String firstSession = sdk.loggedIn.get(2);
        sdk.loggedIn.clear();

        XJUserActivity user = sdk.login();
        // With an account saved by loginAs, opening login shows the auto-login dialog rather than
        // the form.
        assertTrue(ShadowDialog.getLatestDialog() instanceof XJAutoLoginDialog);
        // Moving the main looper five seconds ahead lets the dialog's wait run out and the saved
        // account log in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> !sdk.loggedIn.isEmpty());
        assertEquals("player02", sdk.loggedIn.get(1));
        // Each login issues a new session, so the second differs from the first.
        assertTrue(!firstSession.equals(sdk.loggedIn.get(2)));
        assertTrue(user.isFinishing());

        user = sdk.login();
        ShadowDialog.getLatestDialog().cancel();
        // Cancelling the dialog leads to the form, with the saved name already filled in.
        assertTrue(top(user) instanceof XJLoginFragment);
        assertEquals("player02", ((TextView) view(user, "R.id.xj_login_username")).getText().toString());

        // the same dialog timed out once, then shown again and cancelled
        XJAutoLoginDialog dialog = new XJAutoLoginDialog(user);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(dialog.isToLogin());
        dialog.show();
        idle();
        dialog.cancel();
        // isToLogin is true after the wait ran out and false after the cancel, so showing the
        // dialog again resets it.
        assertFalse(dialog.isToLogin());
    }

    @Test
    public void loginFormSurvivesRecreation() throws Exception {
        XJPlatform.getInstance().login(sdk.game, (uid, account, session) -> { });
        ActivityController<XJUserActivity> controller = SdkTestSupport.nextController(sdk.game, XJUserActivity.class);
        // recreate destroys and rebuilds the activity, so the fragment is made with its empty
        // constructor and must get its listener in onAttach for the register click to work.
        controller.recreate();
        XJUserActivity user = controller.get();
        assertTrue(top(user) instanceof XJLoginFragment);
        click(user, "R.id.xj_login_register");
        assertTrue(top(user) instanceof XJRegisterFragment);
    }

    @Test
    public void registerThenLogin() throws Exception {
        XJUserActivity user = sdk.login();
        click(user, "R.id.xj_login_register");
        assertTrue(top(user) instanceof XJRegisterFragment);

        // 123456 is rejected as a name, abc as a password, and a cleared protocol box stops
        // registration; each refusal shows one toast, three in all.
        type(user, "R.id.xj_register_username", "123456");
        type(user, "R.id.xj_register_password", "secret3");
        click(user, "R.id.xj_register_register");
        assertEquals(string("xj_register_username_wrong"), ShadowToast.getTextOfLatestToast());
        type(user, "R.id.xj_register_username", "player03");
        type(user, "R.id.xj_register_password", "abc");
        click(user, "R.id.xj_register_register");
        assertEquals(string("xj_register_password_wrong"), ShadowToast.getTextOfLatestToast());
        type(user, "R.id.xj_register_password", "secret3");
        ((CheckBox) view(user, "R.id.xj_register_protocol_checkbox")).setChecked(false);
        click(user, "R.id.xj_register_register");
        assertEquals(string("xj_register_agree_protocol_tips"), ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());

        ((CheckBox) view(user, "R.id.xj_register_protocol_checkbox")).setChecked(true);
        // With valid input, registering logs the new account straight in, so the callback receives
        // player03.
        click(user, "R.id.xj_register_register");
        waitFor(() -> !sdk.loggedIn.isEmpty());
        assertEquals("player03", sdk.loggedIn.get(1));
        assertTrue(user.isFinishing());
    }

    @Test
    public void termsPageAndBack() throws Exception {
        XJUserActivity user = sdk.login();
        click(user, "R.id.xj_login_register");
        click(user, "R.id.xj_show_protocol_btn");
        assertTrue(top(user) instanceof XJWebFragment);
        assertEquals(string("xj_protocol_desc"), ((TextView) view(user, "R.id.xj_agreement_subtitle")).getText().toString());
        WebView web = view(user, "R.id.xj_agreement_webview");
        // The web view's last loaded address shows the page loaded the protocol address from
        // XJConsts.
        assertEquals(XJConsts.PROTOCOL_URL, shadowOf(web).getLastLoadedUrl());

        // The back button returns to the register form beneath the web page.
        click(user, "R.id.xj_agreement_back");
        assertTrue(top(user) instanceof XJRegisterFragment);
    }

    @Test
    public void forgotPasswordPage() throws Exception {
        XJUserActivity user = sdk.login();
        click(user, "R.id.xj_login_forget_pwd");
        assertTrue(top(user) instanceof XJWebFragment);
        // The forgot-password page is the same web screen, loaded with a different address.
        WebView web = view(user, "R.id.xj_agreement_webview");
        assertEquals(XJConsts.FIND_PWD_URL, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void phoneLogin() throws Exception {
        XJUserActivity user = sdk.login();
        click(user, "R.id.xj_login_phone");
        assertTrue(top(user) instanceof XJLoginWithPhoneNumFragment);
        type(user, "R.id.xj_login_phone_text", "13800138000");
        click(user, "R.id.xj_get_pin_num_btn");
        // Asking for a pin starts a countdown shown on the button itself, starting at 60s.
        assertEquals("60s", ((TextView) view(user, "R.id.xj_get_pin_num_btn")).getText().toString());
        // The pin arrives at GameServer on another thread, so the test waits until the server has
        // one recorded for the number.
        waitFor(() -> GameServer.pinFor("13800138000") != null);
        type(user, "R.id.xj_login_ping_num", GameServer.pinFor("13800138000"));
        click(user, "R.id.xj_login_login");
        waitFor(() -> !sdk.loggedIn.isEmpty());

        // The phone number becomes the account name, and its token is saved like any other
        // account's.
        assertEquals("13800138000", sdk.loggedIn.get(1));
        XJAccountManager.loadAccounts(user);
        assertNotNull(XJAccountManager.getToken("13800138000"));
        assertTrue(user.isFinishing());
    }

    @Test
    public void phoneLoginErrors() throws Exception {
        XJUserActivity user = sdk.login();
        click(user, "R.id.xj_login_phone");
        // A five-digit number fails the mobile check.
        type(user, "R.id.xj_login_phone_text", "12345");
        click(user, "R.id.xj_get_pin_num_btn");
        assertEquals(string("xj_invalid_mobile_num"), ShadowToast.getTextOfLatestToast());

        type(user, "R.id.xj_login_phone_text", "13900139000");
        // A valid number with an empty pin field only shows a tip.
        click(user, "R.id.xj_login_login");
        assertEquals(string("xj_input_phone_pin_number_tip"), ShadowToast.getTextOfLatestToast());

        type(user, "R.id.xj_login_ping_num", "000000");
        click(user, "R.id.xj_login_login");
        // A wrong pin is answered on another thread, so the test waits for that error text to
        // become the latest toast.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sdk.loggedIn.isEmpty());
    }

    @Test
    public void visitorLogin() throws Exception {
        XJUserActivity user = sdk.login();
        click(user, "R.id.xj_login_visitor");
        waitFor(() -> !sdk.loggedIn.isEmpty());

        String visitor = sdk.loggedIn.get(1);
        // The visitor account name that the registration returns starts with visitor, and its
        // token is saved like any other.
        assertTrue(visitor.startsWith("visitor"));
        XJAccountManager.loadAccounts(user);
        assertNotNull(XJAccountManager.getToken(visitor));
        assertTrue(user.isFinishing());
    }

    @Test
    public void savedAccountsArePickedAndDeleted() throws Exception {
        XJAccountManager.loadAccounts(sdk.game);
        XJAccountManager.addAccount("older01", "t1");
        // The short sleep gives the two accounts different times, so newer01 is listed first.
        Thread.sleep(5);
        XJAccountManager.addAccount("newer01", "t2");
        XJAccountManager.saveAccounts(sdk.game);

        XJUserActivity user = sdk.login();
        LinearLayout history = view(user, "R.id.xj_login_history");
        assertEquals(2, history.getChildCount());
        LinearLayout newest = (LinearLayout) history.getChildAt(0);
        assertEquals("newer01", ((TextView) newest.getChildAt(0)).getText().toString());
        // Clicking a saved name copies it into the name field.
        newest.getChildAt(0).performClick();
        assertEquals("newer01", ((TextView) view(user, "R.id.xj_login_username")).getText().toString());

        ((LinearLayout) history.getChildAt(1)).getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(user.getResId("R.id.xj_delete_confirm")).performClick();
        idle();
        // The list is rebuilt in place with one row, and reloading shows the deletion was saved.
        assertEquals(1, history.getChildCount());
        XJAccountManager.loadAccounts(user);
        assertEquals(Arrays.asList("newer01"), XJAccountManager.getAllAccounts());
    }

    @Test
    public void accountsSavedOnTheCardByEarlierVersionsAreStillListed() throws Exception {
        // A line written to the card in the file's own format is still listed as a saved account.
        XJFileUtils.writeSdCard(".accounts.data", "earlier01=abcdefghijtoken||1000\n");
        XJUserActivity user = sdk.login();
        LinearLayout history = view(user, "R.id.xj_login_history");
        assertEquals("earlier01", ((TextView) ((LinearLayout) history.getChildAt(0)).getChildAt(0)).getText().toString());
    }
}
