/*
 * Covers doJuHePay after login: an order the channel leaves unpaid, a price the server refuses, a
 * second pay within five seconds, the refund agreement for package 2002, and a paid order. Counts
 * of /api/create_order posts show whether an order was made, and answers read as code|message.
 */
package com.gartavia.juhesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gamechannel.sdk.GameChannelSdk;
import com.gartavia.utils.JuHePayInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class JuHePayTest extends JuHeSdkTestBase {

    @Test
    public void unpaidChannelAnswerFailsWithMinusThree() throws Exception {
        loginJuHe();
        // The unpaid answer comes after one server order is created, so the count rises by exactly
        // one.
        int orders = received("/api/create_order");
        JuHeSdk.getInstance().doJuHePay(new JuHePayInfo("gold_60", "6.00"), answers);
        assertEquals("-3|unpaid", waitFor("onJuHePayFailed"));
        assertEquals(orders + 1, received("/api/create_order"));
    }

    @Test
    public void refusedOrderPassesServerCodeAndToastsIt() throws Exception {
        loginJuHe();
        // 5.00 is refused for gold_60, and the server's message is passed on and also toasted.
        JuHeSdk.getInstance().doJuHePay(new JuHePayInfo("gold_60", "5.00"), answers);
        assertEquals("40005|wrong price", waitFor("onJuHePayFailed"));
        assertEquals("wrong price", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondPayWithinFiveSecondsIsDropped() throws Exception {
        loginJuHe();
        JuHeSdk.getInstance().doJuHePay(new JuHePayInfo("gold_60", "6.00"), answers);
        waitFor("onJuHePayFailed");
        int orders = received("/api/create_order");
        // A second pay soon after the first is dropped silently: after 300 ms and a drained main
        // looper there is no answer and no new order.
        JuHeSdk.getInstance().doJuHePay(new JuHePayInfo("gold_300", "30.00"), answers);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answers.isEmpty());
        assertEquals(orders, received("/api/create_order"));
    }

    @Test
    public void refundAgreementAsksFirstRefusingStopsAgreeingGoesOn() throws Exception {
        loginJuHe();
        JuHeSdk.getInstance().doJuHeSetNewPackageID("2002");
        JuHeSdk.getInstance().doJuHeInsideLogin(answers);
        waitFor("onJuHeLoginSuccess");
        int orders = received("/api/create_order");
        JuHeSdk.getInstance().doJuHePay(new JuHePayInfo("gold_60", "6.00"), answers);
        // For package 2002 the refund dialog comes first. Refusing answers -1|refuse and creates
        // no order.
        dialog(activity.getString(R.string.juhe_refund_msg)).findViewById(R.id.juhe_dialog_negative).performClick();
        assertEquals("-1|refuse", waitFor("onJuHePayFailed"));
        assertEquals(orders, received("/api/create_order"));

        // A fresh SDK given onCreate asks again. Agreeing goes on to an order that the channel
        // leaves unpaid.
        JuHeSdk.sdkJuHe = null;
        JuHeSdk.getInstance().onCreate(activity);
        JuHeSdk.getInstance().doJuHePay(new JuHePayInfo("gold_60", "6.00"), answers);
        dialog(activity.getString(R.string.juhe_refund_msg)).findViewById(R.id.juhe_dialog_positive).performClick();
        assertEquals("-3|unpaid", waitFor("onJuHePayFailed"));
    }

    @Test
    public void paidChannelAnswerSucceedsAndReportsTheOrder() throws Exception {
        // With paid set on the channel SDK, pay answers the juhe_pay_success text. The pay event
        // is logged later, so the test waits for it before checking that order info was posted.
        GameChannelSdk.paid = true;
        loginJuHe();
        JuHeSdk.getInstance().doJuHePay(new JuHePayInfo("gold_300", "30.00"), answers);
        assertEquals(activity.getString(R.string.juhe_pay_success), waitFor("onJuHePaySuccess"));
        waitUntil(() -> logged("HyData", "sdk_pay"));
        assertTrue(logged("HyData", "sdk_pay {") && received("/api/order_info") > 0);
    }
}
