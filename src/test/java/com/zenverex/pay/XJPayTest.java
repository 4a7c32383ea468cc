/*
 * Robolectric tests of the payment screen. Each test starts from a new SdkTestSupport, logs in a
 * new payer, opens XJPayActivity through XJPlatform.pay and records what the pay callback reports
 * in outcome. IpaynowPlugin.setPaid decides whether a channel ends in a payment, and tearDown puts
 * it back to false so no test inherits a paid state.
 */
package com.zenverex.pay;

import static com.zenverex.pay.SdkTestSupport.click;
import static com.zenverex.pay.SdkTestSupport.view;
import static com.zenverex.pay.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.zenverex.pay.activity.XJPayActivity;
import com.zenverex.pay.manager.XJConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XJPayTest {

    private SdkTestSupport sdk;
    /** What the pay callback received: "success" or the failure message. */
    private final List<String> outcome = new ArrayList<String>();
    private final XJPayCallback recorder = new XJPayCallback() {
        public void onSuccess() { outcome.add("success"); }
        public void onFailed(String msg) { outcome.add(msg); }
    };

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        // The nanoTime suffix, e.g. 123456789 % 1000000 giving payer456789, keeps payer names
        // apart between tests.
        sdk.loginAs("payer" + System.nanoTime() % 1000000, "secret5");
    }

    @After
    public void tearDown() {
        IpaynowPlugin.setPaid(false);
    }

    private XJPayActivity pay() {
        // 600 is shown as 6.00 on the order screen.
        assertTrue(XJPlatform.getInstance().pay(sdk.game, 600, "gems", null, recorder));
        return SdkTestSupport.next(sdk.game, XJPayActivity.class);
    }

    @Test
    public void paidOrderIsConfirmedByTheServer() throws Exception {
        IpaynowPlugin.setPaid(true);
        XJPayActivity payActivity = pay();
        assertEquals(String.format(payActivity.getStringRes("R.string.xj_order_info"), "6.00"),
                ((TextView) view(payActivity, "R.id.xj_payInfoText")).getText().toString());

        click(payActivity, "R.id.xj_alipay_btn");
        waitFor(() -> !outcome.isEmpty());
        // A paid order is confirmed before success is reported, then the activity finishes.
        assertEquals("success", outcome.get(0));
        assertEquals(payActivity.getStringRes("R.string.xj_pay_server_success"), ShadowToast.getTextOfLatestToast());
        assertTrue(payActivity.isFinishing());
    }

    @Test
    public void unpaidCancelledAndRefusedOrdersFail() throws Exception {
        XJPayActivity payActivity = pay();
        // Without setPaid(true) the chosen channel fails, the failure message reaches onFailed and
        // the toast starts with the xj_pay_error text.
        click(payActivity, "R.id.xj_wechat_btn");
        waitFor(() -> !outcome.isEmpty());
        assertTrue(outcome.get(0).contains("stand-in plugin: no payment was made"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(payActivity.getStringRes("R.string.xj_pay_error")));
        assertTrue(payActivity.isFinishing());

        outcome.clear();
        payActivity = pay();
        click(payActivity, "R.id.xj_pay_cancel");
        // Cancelling reports the xj_pay_cancel text at once, so no wait is needed.
        assertEquals(payActivity.getStringRes("R.string.xj_pay_cancel"), outcome.get(0));

        outcome.clear();
        XJConfigManager.setLoginSession(sdk.game, "expired");
        // With a session the server does not hold, the order is refused and its error text is
        // passed to onFailed.
        payActivity = pay();
        click(payActivity, "R.id.xj_unionpay_btn");
        waitFor(() -> !outcome.isEmpty());
        assertEquals("签名错误", outcome.get(0));
        assertTrue(payActivity.isFinishing());

        // pay refuses a zero amount and an empty description by returning false, checked here with
        // no callback.
        assertFalse(XJPlatform.getInstance().pay(sdk.game, 0, "gems", null, null));
        assertFalse(XJPlatform.getInstance().pay(sdk.game, 600, "", null, null));
    }

    @Test
    public void orderScreenSurvivesRecreation() throws Exception {
        XJPlatform.getInstance().pay(sdk.game, 57, "gems", null, recorder);
        ActivityController<XJPayActivity> controller = SdkTestSupport.nextController(sdk.game, XJPayActivity.class);
        controller.recreate();
        XJPayActivity payActivity = controller.get();
        // 57 is shown as 0.57, and the order survives the activity being rebuilt.
        assertEquals(String.format(payActivity.getStringRes("R.string.xj_order_info"), "0.57"),
                ((TextView) view(payActivity, "R.id.xj_payInfoText")).getText().toString());
        click(payActivity, "R.id.xj_pay_cancel");
        assertEquals(payActivity.getStringRes("R.string.xj_pay_cancel"), outcome.get(0));
    }
}
