/*
 * Drives the SDK's pay flow end to end against the Backend pay server. setUp registers the device
 * by starting IndexActivity and waiting for a sid, and each test then covers one path.
 * payWithWallet brings an expired trial to the hand-off to the wallet. The two order tests resume
 * the pay screen to start the result query, with and without first marking the order paid on the
 * server. The remaining tests cover bad pay arguments, init with blank credentials or an
 * unreachable server, queryOrder's thread and signature check, and loadConfig.
 */
package com.solrerel.autocollectenergy;

import static com.solrerel.autocollectenergy.Backend.waitFor;
import static com.solrerel.autocollectenergy.IndexActivityTest.clickStart;
import static com.solrerel.autocollectenergy.IndexActivityTest.phoneRow;
import static com.solrerel.autocollectenergy.IndexActivityTest.registeredDaysAgo;
import static com.solrerel.autocollectenergy.IndexActivityTest.save;
import static com.solrerel.autocollectenergy.IndexActivityTest.scriptRuns;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fentadex.sdk.EPay;
import com.fentadex.sdk.activity.EPayActivity;
import com.fentadex.sdk.support.PayConfig;
import com.solrerel.autocollectenergy.entity.TbConfiguration;
import com.solrerel.autocollectenergy.entity.TbPhone;
import com.solrerel.autocollectenergy.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EPayTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        app = IndexActivityTest.application();
        Robolectric.setupActivity(IndexActivity.class);
        // Every test starts only after the server has registered this device and handed back a
        // sid.
        waitFor(() -> !EPay.getInstance(app).getSid().isEmpty());
    }

    /**
     * From an expired trial, taps 立即支付 and then WeChat Pay on the pay screen, which hands the
     * order to the wallet.
     */
    ActivityController<EPayActivity> payWithWallet() throws Exception {
        // The 300 and 5 saved here are the price and trial days that the paid test later expects
        // on the phone row.
        save(new TbConfiguration(null, 300, 5, app.getPackageName()));
        // Registered six days ago against the five trial days saved above, so the trial has run
        // out.
        clickStart(registeredDaysAgo(6));
        // The left button of the expiry dialog leads to payment and starts the pay activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        Intent payIntent = shadowOf(app).getNextStartedActivity();
        // setup() runs onCreate with the started intent, so the payModel extra it carries fills
        // the screen.
        ActivityController<EPayActivity> pay = Robolectric.buildActivity(EPayActivity.class, payIntent).setup();
        EPayActivity screen = pay.get();
        assertEquals("自动收取能量", ((TextView) screen.findViewById(com.fentadex.sdk.R.id.epay_subject)).getText());
        // The price 300 divided by 100 is formatted as ¥3.00.
        assertEquals("¥3.00", ((TextView) screen.findViewById(com.fentadex.sdk.R.id.epay_price)).getText());
        ViewGroup payTypes = screen.findViewById(com.fentadex.sdk.R.id.epay_pay_types);
        // One button only: the init test shows hiddenPayTypes becoming "2", which is ALIPAY's
        // value, so only WX remains.
        assertEquals(1, payTypes.getChildCount());
        Button wx = (Button) payTypes.getChildAt(0);
        assertEquals("微信支付", wx.getText());
        wx.performClick();
        // A one-slot array, because a lambda can capture only effectively final locals but may
        // write into an array element.
        Intent[] wallet = new Intent[1];
        // The order request answers on HttpClient's thread, and its runOnUiThread task that starts
        // the wallet runs only when waitFor idles the main looper.
        waitFor(() -> (wallet[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, wallet[0].getAction());
        // The pay URL returned by the server points back at the test server.
        assertTrue(wallet[0].getDataString().startsWith(System.getProperty("epay.server")));
        return pay;
    }

    @Test
    public void unpaidOrderClosesThePayScreenWithTheFailureMessage() throws Exception {
        ActivityController<EPayActivity> pay = payWithWallet();
        // Pausing and resuming mimics the return from the wallet; waitingForPay is true, so
        // onResume starts the order query.
        pay.pause().resume();
        waitFor(() -> pay.get().isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // An unpaid order leaves paid_key unset.
        assertEquals("", SpUtils.getString(app, "paid_key", ""));
        assertFalse(phoneRow().isPaid());
        // Still one: the failed payment starts no further script run.
        assertEquals(1, scriptRuns());
    }

    @Test
    public void paidOrderIsConfirmedAndMarksThePhonePaid() throws Exception {
        ActivityController<EPayActivity> pay = payWithWallet();
        // The server identifies the order by the phone row's unique id with its hyphens removed.
        Backend.payServer().markPaid(phoneRow().getUniqueId().replace("-", ""));
        pay.pause().resume();
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pay.get().isFinishing());
        // A confirmed payment stores this exact value under paid_key.
        assertEquals("8*^G6CMy@G$F^joA", SpUtils.getString(app, "paid_key", ""));
        // The paid state leads to a second script run, which happens asynchronously, hence the
        // wait.
        waitFor(() -> scriptRuns() == 2);
        TbPhone phone = phoneRow();
        assertTrue(phone.isPaid());
        // The configured price and trial days are copied onto the phone row together with the paid
        // flag.
        assertEquals(300, (int) phone.getPrice());
        assertEquals(5, (int) phone.getTrialDays());
    }

    @Test
    public void payWithBadArgumentsIsOnlyLogged() {
        // With these arguments pay only logs under the tag 支付精灵; the listener throws, so any call
        // to it would fail the test.
        EPay.getInstance(app).pay("自动收取能量", "支付", 0, "order", "user", "", (context, payId, orderId,
                userId, result, index, payAmount) -> { throw new AssertionError("called"); });
        assertEquals("支付参数有误！", ShadowLog.getLogsForTag("支付精灵").get(0).msg);
        // No pay screen was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void initTakesTheSidAndSettingsFromTheServerAndRefusesBlankCredentials() throws Exception {
        // Clearing the singleton makes the next getInstance build a fresh EPay that has not been
        // initialized.
        Field instance = EPay.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Emptied so that the later assertion proves init sets the hidden pay types again.
        PayConfig.hiddenPayTypes = "";
        // The blank second credential makes init throw before anything is registered, so the sid
        // stays empty.
        assertThrows(RuntimeException.class, () -> EPay.getInstance(app).init("id", " ", "key", "baidu"));
        assertEquals("", EPay.getInstance(app).getSid());

        // A start that cannot reach the server leaves the next start free to init.
        String server = System.getProperty("epay.server");
        // Nothing listens on port 1 of the loopback address, so init during this start fails to
        // reach the server.
        System.setProperty("epay.server", "http://127.0.0.1:1");
        try {
            Robolectric.setupActivity(IndexActivity.class);
        } finally {
            System.setProperty("epay.server", server);
        }
        Robolectric.setupActivity(IndexActivity.class);
        waitFor(() -> !EPay.getInstance(app).getSid().isEmpty());
        // The sid handed out at registration is the value that PayConfig.uuid holds.
        assertEquals(EPay.getInstance(app).getSid(), PayConfig.uuid);
        assertEquals("2", PayConfig.hiddenPayTypes);
        assertEquals(System.getProperty("epay.server"), PayConfig.getBaseUrl());
        assertEquals(3, PayConfig.getRetryCount());
    }

    @Test
    public void queryOrderRefusesBadArgumentsAndAnswersOnTheMainThread() throws Exception {
        EPay ePay = EPay.getInstance(app);
        // A payId of 0 is refused before any request is made.
        assertThrows(IllegalArgumentException.class, () -> ePay.queryOrder(0L, (ok, msg, model) -> { }));
        List<String> answers = new ArrayList<>();
        String token = ePay.getToken();
        // The wrong token makes the server's signature check fail. It is restored in finally
        // because the EPay singleton is shared by every test.
        ePay.setToken("not the merchant's token");
        try {
            ePay.queryOrder(1001L, (ok, msg, model) -> {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                answers.add(ok + " " + msg);
            });
            waitFor(() -> !answers.isEmpty());
        } finally {
            ePay.setToken(token);
        }
        // The server's signature error comes back as the listener's failure message.
        assertEquals("false 签名错误", answers.get(0));
    }

    @Test
    public void loadConfigHandsTheValueOfAKey() throws Exception {
        List<String> values = new ArrayList<>();
        // An empty key is only logged under the tag "error" and the callback is not called, which
        // the single value asserted below confirms.
        EPay.getInstance(app).loadConfig("", values::add);
        assertEquals("配置参数有误！", ShadowLog.getLogsForTag("error").get(0).msg);
        EPay.getInstance(app).loadConfig("notice", values::add);
        waitFor(() -> !values.isEmpty());
        // The notice key returns the NOTICE text that Backend passed to the server.
        assertEquals(Backend.NOTICE, values.get(0));
        assertEquals(1, values.size());
    }
}
