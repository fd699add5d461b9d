/*
 * Tests GamaAf when the game itself starts AppsFlyer. With the dev key read from the app's assets
 * properties, activeAf leaves the SDK running. Events and purchases sent through GamaAf then show
 * up in AppsFlyer's debug log as prepared payloads. Without the properties, it logs an empty-key
 * message under tag PL and AppsFlyer logs no init or start. StandInServer is started and debug
 * logging is turned on before each test, and ShadowLog's captured lines are what the tests
 * inspect.
 */
package com.velrador.ada.plug.af;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/** A game that calls GamaAf itself, with no ad plugin starting AppsFlyer first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GamaAfTest {

    /**
     * The tag contains the library version, so the log lookups find nothing unless it matches the
     * linked AppsFlyer.
     */
    private static final String AF_TAG = "AppsFlyer_6.9.0";

    private Activity activity;

    @Before
    public void startGame() {
        StandInServer.start();
        // A bare Activity, so only GamaAf's calls reach AppsFlyer.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Debug logging must be on before events are sent, or the preparing-data lines that
        // awaitEventData looks for are never written.
        AppsFlyerLib.getInstance().setDebugLog(true);
    }

    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        // ShadowLog returns the tag's lines in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Waits for the data AppsFlyer prepares to send for the named event. */
    private static String awaitEventData(String eventName) throws InterruptedException {
        // Up to 300 rounds of 100 ms, about 30 seconds. Each round idles the main looper so posted
        // work runs, then rescans every line. It returns null on timeout.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : logs(AF_TAG)) {
                // A match needs the event name as a JSON key-value pair on a preparing-data line,
                // so other events' payloads are skipped.
                if (line.contains("preparing data") && line.contains("\"eventName\":\"" + eventName + "\"")) {
                    return line;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void activeAfWithTheAssetsDevKeyRunsAppsFlyerAndEventsReachIt() throws Exception {
        GamaAf.activeAf(activity);
        // Without that PL message, the dev key was found in the assets.
        assertFalse(logs("PL").contains("af dev key empty!"));
        assertFalse(AppsFlyerLib.getInstance().isStopped());

        GamaAf.trackEvent(activity, "level_up", Collections.singletonMap("lv", (Object) 3));
        GamaAf.trackEventPurchase(activity, Collections.singletonMap("af_revenue", (Object) "1.99"));
        String event = awaitEventData("level_up");
        assertNotNull(logs(AF_TAG).toString(), event);
        // Event values sit escaped inside the payload string, so lv 3 appears as backslash-quoted
        // lv followed by :3.
        assertTrue(event, event.contains("\\\"lv\\\":3"));
        // AppsFlyer logs the dev key masked but for its first and last letters
        assertTrue(event, event.contains("\"appsflyerKey\":\"g*********************r\""));
        // trackEventPurchase is expected to send under the event name af_purchase.
        String purchase = awaitEventData("af_purchase");
        assertNotNull(purchase);
        assertTrue(purchase, purchase.contains("\\\"af_revenue\\\":\\\"1.99\\\""));
    }

    @Test
    public void activeAfLogsAndStopsWithoutADevKey() {
        // an app that ships no assets properties: the dev key reads empty
        ContextWrapper noProperties = new ContextWrapper(activity.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        // The count before the call lets the check below see only lines this call logged, not
        // lines logged in setup or earlier.
        int before = logs(AF_TAG).size();

        GamaAf.activeAf(noProperties);

        assertTrue(logs("PL").contains("af dev key empty!"));
        List<String> after = logs(AF_TAG);
        // No line starting with Initializing or Starting AppsFlyer after the call shows the SDK
        // was not started.
        assertTrue(after.toString(), after.subList(before, after.size()).stream()
                .noneMatch(l -> l.startsWith("Initializing AppsFlyer") || l.startsWith("Starting AppsFlyer")));
    }
}
