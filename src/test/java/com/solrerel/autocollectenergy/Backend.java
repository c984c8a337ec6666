/*
 * Shared pay server for AppStart and the tests. It starts on first use, and every later call in
 * the same JVM reuses it. It is created with a token and a settings map that EPayTest reads back
 * after init, for example NOTICE through loadConfig.
 */
package com.solrerel.autocollectenergy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;

import java.util.function.BooleanSupplier;

import payserver.PayServer;

/**
 * The pay server stand-in for the start and the tests: started once, with the merchant's token and
 * settings, and the epay.server setting pointed at it.
 */
final class Backend {

    static final String NOTICE = "限时优惠";
    private static PayServer payServer;

    /**
     * synchronized, so two callers cannot each start a server.
     */
    static synchronized PayServer payServer() throws Exception {
        if (payServer == null) {
            payServer = PayServer.start("YOUR_EPAY_SECRET", new JSONObject().put("payConfig", "2")
                    .put("qq", "10000").put("showReduce", "0").put("contractInfo", "")
                    .put("maxWxQuery", "3").put("querySleepTime", "200")
                    .put("disabledWxSleepQuery", "0").put("notice", NOTICE));
            // Set only after start, when the URL is known, so any code that reads epay.server must
            // run after the first call.
            System.setProperty("epay.server", payServer.getUrl());
        }
        return payServer;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds with 50 ms sleeps make the ten seconds. Each round first runs the tasks
        // posted to the paused main looper, which Robolectric runs only when idled.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after idling, so work posted from a request thread can change the answer
            // before the sleep.
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
