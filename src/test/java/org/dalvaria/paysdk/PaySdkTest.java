/*
 * Robolectric tests of PaySdk's pay flow against the in-process GameServer. setUp registers
 * results::add as the SDK's result callback, so outcomes arrive as Intents with "code" and
 * "error_msg" extras. Most cases build PayLoadingActivity from channel, order id, amount and
 * pay-url extras, then wait for one result. Channel "0" cases go the Alipay way, steered by
 * PayTask.setPaid, and channel "1" cases get their WeChat answers through onWXPayResp.
 */
package org.dalvaria.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenverex.pay.SdkTestSupport;

import gameserver.GameServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaySdkTest {

    /**
     * Filled by the callback given to initSdk. Each run clears it first, because the checks expect
     * exactly one result and read index 0.
     */
    private final List<Intent> results = new ArrayList<Intent>();
    private Activity game;
    private String payServer;

    @Before
    public void setUp() throws Exception {
        // start() launches the server once per process and returns its base URL; /pay/order falls
        // to the server's catch-all context, which answers pay orders.
        payServer = GameServer.start() + "/pay/order";
        game = Robolectric.buildActivity(Activity.class).setup().get();
        PaySdk.initSdk(results::add);
    }

    @After
    public void tearDown() {
        // PayTask's paid flag is static, so without this reset a test that set it true would make
        // later Alipay pays succeed.
        PayTask.setPaid(false);
    }

    private void waitForResult() throws InterruptedException {
        SdkTestSupport.waitFor(() -> !results.isEmpty());
        assertEquals(1, results.size());
    }

    private Intent payLoading(String channel, String orderId, String amount, String url) {
        Intent intent = new Intent(game, PayLoadingActivity.class);
        intent.putExtra("PayChannel", channel);
        intent.putExtra("PayOrderId", orderId);
        intent.putExtra("PayAmount", amount);
        if (url != null) {
            intent.putExtra("PayUrl", url);
        }
        return intent;
    }

    /** Runs PayLoadingActivity and answers the handler's code and message. */
    private String result(Intent intent) throws InterruptedException {
        results.clear();
        Robolectric.buildActivity(PayLoadingActivity.class, intent).setup();
        waitForResult();
        return results.get(0).getIntExtra("code", 99) + " " + results.get(0).getStringExtra("error_msg");
    }

    @Test
    public void alipayFromTheChannelDialog() throws Exception {
        PayTask.setPaid(true);
        PaySdk.showPaymentChannels(game.getFragmentManager(), "order-1", "6.00", payServer);
        SdkTestSupport.idle();
        Dialog channels = ShadowDialog.getLatestDialog();
        assertTrue(channels.isShowing());
        channels.findViewById(R.id.pay_ll_alipay_container).performClick();

        // Robolectric only records the intent that the Alipay click starts, so the test builds
        // that PayLoadingActivity itself.
        Intent started = shadowOf(game).getNextStartedActivity();
        Robolectric.buildActivity(PayLoadingActivity.class, started).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingProgressDialog);
        assertEquals(game.getString(R.string.paysdk_pay_loading),
                ((TextView) loading.findViewById(R.id.tv_load_dialog)).getText().toString());
        waitForResult();
        assertEquals(1, results.get(0).getIntExtra("code", 99));
        assertEquals("success", results.get(0).getStringExtra("error_msg"));
    }

    @Test
    public void alipayUnpaidAndServerErrors() throws Exception {
        // With paid left false, PayTask answers resultStatus 4000, which comes back as code -1
        // with 4000 as the message.
        assertEquals("-1 4000", result(payLoading("0", "order-2", "6.00", payServer)));

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket closes when the try ends, which leaves a port with no listener, so the
            // connection to it fails.
            closedPort = socket.getLocalPort();
        }
        assertEquals("-2 connect PayServer error",
                result(payLoading("0", "order-3", "6.00", "http://127.0.0.1:" + closedPort + "/pay")));
        assertEquals("-2 PayServer return empty", result(payLoading("0", "", "6.00", payServer)));
        // The amount "six" fails the server's digits pattern, so the server answers only an error
        // field and no orderinfo.
        assertEquals("-2 PayServer return Alipayparam wrong", result(payLoading("0", "order-4", "six", payServer)));
        assertEquals("-1 PayUrl is null", result(payLoading("0", "order-5", "6.00", null)));

        // 8000: Alipay is still processing, so the outcome is unknown and not yet a success
        results.clear();
        PaySdkHelper.onAliPayResult("resultStatus={8000};memo={};result={}");
        // The result is read without waiting, so it must reach the callback before onAliPayResult
        // returns.
        assertEquals(-1, results.get(0).getIntExtra("code", 99));
    }

    @Test
    public void wechatPayAnswers() throws Exception {
        // Each pair is WeChat's errCode and the code the SDK must report for it; for example,
        // errCode 0 gives 1 and -2 gives 0.
        int[][] answers = { { 0, 1 }, { -2, 0 }, { -4, -1 }, { -1, 2 }, { -3, -1 } };
        for (int[] answer : answers) {
            results.clear();
            Robolectric.buildActivity(PayLoadingActivity.class, payLoading("1", "order-6", "6.00", payServer)).setup();
            PayResp resp = new PayResp();
            resp.errCode = answer[0];
            // the game's WeChat entry activity passes WeChat's answer on once it arrives
            for (int i = 0; i < 1000 && results.isEmpty(); i++) {
                Thread.sleep(10);
                SdkTestSupport.idle();
                // The same answer is passed every 10 ms, up to 1000 times, until a result appears.
                // The size check below expects exactly one result however many passes it took.
                PaySdk.onWXPayResp(resp);
            }
            assertEquals(1, results.size());
            assertEquals(answer[1], results.get(0).getIntExtra("code", 99));
        }
    }
}
