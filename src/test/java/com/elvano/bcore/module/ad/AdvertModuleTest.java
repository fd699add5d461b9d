/*
 * Robolectric tests of the advert module. Each test starts GameActivity under InstalledApp and
 * checks what the ad plugins did, either through requests recorded by StandInServer (Adjust's
 * /session and /event, the /reportAdTest ad-log reports, OneLink shortlink requests) or through
 * log lines (the game's "module result advert." lines under GameActivity.TAG, the "BCore" lines,
 * AppsFlyer's own log). setUp clears recorded requests and resets AdvertHttp.logSwitch, and
 * tearDown resets Adjust, so each test begins as a fresh install. Helpers poll for up to 20
 * seconds for requests or results that arrive after the triggering call returns.
 */
package com.elvano.bcore.module.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustTestOptions;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.drabetro.ioe.global.GameActivity;
import com.drabetro.ioe.global.TestGameApplication;
import com.elvano.adsdk.PluginImplAds;
import com.elvano.adsdk.base.AdvertHttp;
import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.module.config.ConfigHandler;
import com.facebook.FacebookSdk;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import standin.Recorded;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdvertModuleTest.InstalledApp.class)
public class AdvertModuleTest {

    /** The app as a device installs it: the manifest's INTERNET permission is granted before it starts. */
    public static class InstalledApp extends TestGameApplication {
        @Override
        protected void attachBaseContext(Context base) {
            // The grant is made on the shadow of base before super.attachBaseContext, so the app's
            // own startup already runs with the permission.
            shadowOf(new ContextWrapper(base)).grantPermissions(Manifest.permission.INTERNET);
            super.attachBaseContext(base);
        }
    }

    @Before
    public void setUp() {
        StandInServer.start();
        // Drops requests recorded earlier, so each test's request lists and counts start empty.
        StandInServer.clear();
        // the switch is only ever turned on; each test starts from a fresh install
        AdvertHttp.logSwitch = false;
    }

    @After
    public void tearDown() {
        // Adjust keeps its started instance in statics: the next test is a fresh install again
        AdjustTestOptions options = new AdjustTestOptions();
        options.teardown = true;
        options.context = RuntimeEnvironment.getApplication();
        Adjust.setTestOptions(options);
    }

    static Activity startGame() {
        // setup() runs create, start and resume; the activity is returned still running, and none
        // of these tests finishes it.
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private static Map<String, Object> params(String... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Reads keys and values in pairs: ("event_id", "ad_pay", "event_value", "6.99") gives
        // {event_id=ad_pay, event_value=6.99}. An odd count fails with
        // ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its later
        // value.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** The advert results the game got, as "funcName: json". */
    static List<String> gameResults() {
        List<String> results = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GameActivity.TAG)) {
            // Only lines with this prefix count, and the prefix is cut off, so "module result
            // advert.getRecommendLink: {...}" becomes "getRecommendLink: {...}".
            if (item.msg.startsWith("module result advert.")) {
                results.add(item.msg.substring("module result advert.".length()));
            }
        }
        return results;
    }

    /** Waits for n ad-event log reports and gives their "data" JSON by platform. */
    private static Map<String, JSONObject> adReports(int n) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Gives up after 20 seconds without failing; callers check the count themselves.
        while (StandInServer.requests("/reportAdTest").size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Map<String, JSONObject> byPlatform = new HashMap<>();
        for (Recorded r : StandInServer.requests("/reportAdTest")) {
            // Every report, not only the awaited ones, must carry this package.
            assertEquals("com.drabetro.ioe.global", r.param("package"));
            // Keyed by the "plantform" parameter as spelled; a second report from one platform
            // replaces the first in the map.
            byPlatform.put(r.param("plantform"), new JSONObject(r.param("data")));
        }
        return byPlatform;
    }

    @Test
    public void eachListedPluginIsLoadedByJarNameStartedAndGetsTheLifecycle() {
        startGame();
        // AppsFlyer: started in appOnCreate with the ids it reports (none stored yet: "0" and "")
        assertEquals("{\"yzid\":\"0\",\"fingerprint_id\":\"\",\"client_id\":\"0\"}",
                AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.ADDITIONAL_CUSTOM_DATA));
        // Facebook: initialised in init
        assertTrue(FacebookSdk.isInitialized());
        // Adjust: created in appOnCreate from its extr; the activity's onResume opens its session
        Recorded session = StandInServer.await("/session", 20000);
        assertNotNull(StandInServer.requests().toString(), session);
        assertEquals("abcdefghijkl", session.param("app_token"));
        assertEquals("sandbox", session.param("environment"));
        assertEquals("{\"yzid\":\"0\"}", session.param("callback_params"));
    }

    @Test
    public void aBadEntryIsSkippedAndTheRestStillLoad() throws Exception {
        Activity activity = startGame();
        // Three entries: an unknown class, one without jar_name, and a Facebook plugin mapping
        // ad_register to fb_reg; only the last is expected to load.
        String json = "{\"sdk_list\":[{\"jar_name\":\"com.elvano.adsdk.nosuch.NoSuchImplAd\",\"extr\":{}},{\"extr\":{}},"
                + "{\"jar_name\":\"com.elvano.adsdkover.facebook.FacebookImplAd\",\"extr\":{\"ad_register\":{\"event_name\":\"fb_reg\"}}}]}";
        // Repeats the module's three start steps, in order, on the running app with this list
        // alone.
        AdvertModule.getInstance().attachBaseContext(activity.getApplication(), activity.getApplication(), json);
        AdvertModule.getInstance().appOnCreate(activity.getApplication());
        AdvertModule.getInstance().init(activity, new HashMap<String, String>(), null);
        // Clearing after the reload leaves only reports caused by the track call.
        StandInServer.clear();

        BCoreModuleManager.getInstance().invoke("advert", "track", params("event_id", "ad_register"));
        // The first wait returns once one report arrives. The sleep gives any further report time
        // to come, and the second call collects them all, so the key set shows that Facebook alone
        // reported.
        adReports(1);
        Thread.sleep(500);
        Map<String, JSONObject> reports = adReports(1);
        assertEquals(Collections.singleton("Facebook"), reports.keySet());
        assertEquals("fb_reg", reports.get("Facebook").getString("eventName"));
    }

    /** Stands in for an ad plugin jar that fails to link when the module loads it. */
    @Implements(PluginImplAds.class)
    public static class ShadowUnlinkablePlugin {
        @Implementation
        protected static PluginImplAds getInstance() {
            // Thrown as the class loader would throw it when a class a plugin depends on is absent
            // at link time.
            throw new NoClassDefFoundError("com/appsflyer/AppsFlyerLib");
        }
    }

    @Test
    @Config(shadows = ShadowUnlinkablePlugin.class)
    public void aFailedPluginLoadSwitchesTheModuleOff() throws Exception {
        startGame();
        List<String> core = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BCore")) {
            core.add(item.msg);
        }
        // The failure is logged and the config module still initialises, so only advert is
        // switched off.
        assertTrue(core.toString(), core.contains("advert module init failed") && core.contains("config: init"));
        assertFalse(core.toString(), core.contains("advert appOnCreate ") || core.contains("advert: init")
                || core.contains("advert onResume "));
        // With the module off, invoke returns null, and a second later no ad report has been sent.
        assertNull(BCoreModuleManager.getInstance().invoke("advert", "track", params("event_id", "ad_pay")));
        Thread.sleep(1000);
        assertTrue(StandInServer.requests("/reportAdTest").isEmpty());
    }

    @Test
    public void trackSendsTheMappedEventToEachPluginAndReportsItUnmappedSendsNothing() throws Exception {
        startGame();
        // Debug logging makes AppsFlyer write the "preparing data" lines read further down.
        AppsFlyerLib.getInstance().setDebugLog(true);
        // ad_unknown has no mapping and must add no report; ad_pay is mapped for all four
        // platforms.
        BCoreModuleManager.getInstance().invoke("advert", "track", params("event_id", "ad_unknown", "event_value", "1"));
        BCoreModuleManager.getInstance().invoke("advert", "track", params("event_id", "ad_pay", "event_value", "6.99"));

        // Waiting for four reports and then sleeping before the exact count proves nothing more
        // arrived, in particular nothing for ad_unknown.
        Map<String, JSONObject> reports = adReports(4);
        Thread.sleep(500);
        assertEquals(4, StandInServer.requests("/reportAdTest").size());
        // AppsFlyer sends ad_pay as af_purchase with the currency from its event name af_purchase_USD
        String[][] expected = {{"Appsflyer", "af_purchase"}, {"AdJust", "d4e5f6"},
                {"Facebook", "fb_mobile_purchase"}, {"Firebase", "purchase"}};
        for (String[] e : expected) {
            JSONObject data = reports.get(e[0]);
            assertNotNull(reports.toString(), data);
            assertEquals("ad_pay", data.getString("eventId"));
            assertEquals(e[1], data.getString("eventName"));
            assertEquals("6.99", data.getString("eventValue"));
        }
        // AppsFlyer's own event (as it prepares it) carries the revenue and currency
        String purchase = null;
        // Polls the AppsFlyer log for up to 100 rounds of 100 ms, about 10 seconds.
        for (int i = 0; i < 100 && purchase == null; i++) {
            Thread.sleep(100);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer_6.9.0")) {
                if (item.msg.contains("preparing data") && item.msg.contains("\"eventName\":\"af_purchase\"")) {
                    purchase = item.msg;
                }
            }
        }
        assertNotNull(purchase);
        // The message holds these fields with backslash-escaped quotes, so the expected text
        // includes the backslashes.
        assertTrue(purchase, purchase.contains("\\\"af_revenue\\\":\\\"6.99\\\"") && purchase.contains("\\\"af_currency\\\":\\\"USD\\\""));
        // Adjust's own event carries the revenue in the currency of its extr
        Recorded event = StandInServer.await("/event", 20000);
        assertNotNull(StandInServer.requests().toString(), event);
        assertEquals("d4e5f6", event.param("event_token"));
        // Revenue is compared as a number with a 1e-9 tolerance, so "6.99" and "6.990" both pass.
        assertEquals(6.99, Double.parseDouble(event.param("revenue")), 1e-9);
        assertEquals("USD", event.param("currency"));
        assertTrue(event.param("callback_params"), event.param("callback_params").contains("\"event_value\":\"6.99\""));
    }

    /** The device's control provider, answering the ad log setting. */
    public static class ControlProvider extends ContentProvider {
        /**
         * Static so a test can set the answer before the game queries the provider; null is a
         * valid answer.
         */
        static String bcoreLog;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // One column, bcore_log, and exactly one row, even when the value is null.
            MatrixCursor cursor = new MatrixCursor(new String[]{"bcore_log"});
            cursor.addRow(new Object[]{bcoreLog});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void assertReportsAfterTrack(int expected, String extend3, String bcoreLog) throws Exception {
        // putOpt leaves extend3 out of the config when it is null, rather than storing a null
        // value.
        ConfigHandler.getInstance().setConfig(new JSONObject().put("packagename", "com.drabetro.ioe.global").putOpt("extend3", extend3));
        ControlProvider.bcoreLog = bcoreLog;
        // Reset inside the helper too, because one call of it can turn the switch on for the next
        // call in the same test.
        AdvertHttp.logSwitch = false;
        // Config and provider value are set before this, so the new GameActivity starts with them.
        startGame();
        StandInServer.clear();
        BCoreModuleManager.getInstance().invoke("advert", "track", params("event_id", "ad_register"));
        // With expected 0 the wait returns at once, and the 500 ms sleep is what lets any unwanted
        // report show up.
        adReports(expected);
        Thread.sleep(500);
        assertEquals(extend3 + " " + bcoreLog, expected, StandInServer.requests("/reportAdTest").size());
    }

    @Test
    public void theAdLogIsSentOnlyWhenExtend3OrTheControlProviderSwitchesItOn() throws Exception {
        // Case order matters: the provider is registered only after the first two calls, so they
        // run with no provider under that authority, and only the last two query it.
        assertReportsAfterTrack(0, null, null);
        assertReportsAfterTrack(4, "adDebug|1", null);
        Robolectric.buildContentProvider(ControlProvider.class).create("com.elvano.bcore.control");
        assertReportsAfterTrack(0, null, "client");
        // Of the two provider values, only "client,all" leads to four reports.
        assertReportsAfterTrack(4, null, "client,all");
    }

    /** Waits (running the main looper) for the game's advert results. */
    static List<String> awaitGameResults(int n) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Each round advances the main looper's clock by 50 ms and also sleeps 50 ms of real time.
        // Results posted to the main thread therefore get delivered while the 20-second deadline
        // runs.
        while (gameResults().size() < n && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return gameResults();
    }

    @Test
    public void getRecommendLinkHandsTheGameAnAppsFlyerInviteLink() throws Exception {
        startGame();
        BCoreModuleManager.getInstance().invoke("advert", "getRecommendLink",
                params("roleId", "r1", "serverId", "s1", "inviteId", "i1", "channel", "guild"));
        List<String> results = awaitGameResults(1);
        // AppsFlyer asked its OneLink service (the config's oneLinkId and scheme) for the link
        List<Recorded> asked = StandInServer.requests("/shortlink-sdk/v2/AbCd");
        assertEquals(StandInServer.requests().toString(), 1, asked.size());
        JSONObject body = new JSONObject(asked.get(0).body);
        assertEquals("drabetro.onelink.me", body.getString("brand_domain"));
        JSONObject data = body.getJSONObject("data");
        // Joins the four values so one assertion checks them all; the channel parameter is sent as
        // af_channel.
        assertEquals("r1|s1|i1|guild", data.getString("roleId") + "|" + data.getString("serverId") + "|"
                + data.getString("inviteId") + "|" + data.getString("af_channel"));
        // and the game got the short link the service made on the brand domain
        assertEquals(results.toString(), 1, results.size());
        JSONObject result = new JSONObject(results.get(0).substring("getRecommendLink: ".length()));
        assertEquals(1, result.getInt("code"));
        // Code 1 and a link on the brand domain, under the template path, with an id of word
        // characters.
        assertTrue(result.getString("data"), result.getString("data").matches("https://drabetro\\.onelink\\.me/AbCd/\\w+"));
    }

    @Test
    public void getRecommendLinkWithoutRoleServerOrInviteIdGivesMinusOne() throws Exception {
        startGame();
        String[] keys = {"roleId", "serverId", "inviteId"};
        for (String missing : keys) {
            Map<String, Object> p = params("roleId", "r1", "serverId", "s1", "inviteId", "i1");
            p.remove(missing);
            BCoreModuleManager.getInstance().invoke("advert", "getRecommendLink", p);
        }
        // Read without waiting, so these failure results are logged before invoke returns; they
        // come in the order of keys.
        List<String> results = gameResults();
        assertEquals(results.toString(), 3, results.size());
        for (int i = 0; i < keys.length; i++) {
            JSONObject result = new JSONObject(results.get(i).substring("getRecommendLink: ".length()));
            assertEquals(-1, result.getInt("code"));
            // The message ends with the missing key, e.g. "serverId is null" in the second round.
            assertEquals("生成邀请链接失败," + keys[i] + " is null", result.getString("msg"));
        }
    }

    /** The inviter's app asks OneLink for an invite link with these ids, and this device's browser opens it. */
    static void openInviteLink(String inviteId, String roleId, String serverId) throws Exception {
        // Writing a body with setDoOutput(true) makes this a POST, shaped as the SDK sends it:
        // brand_domain plus a data object with the three ids.
        HttpURLConnection create = (HttpURLConnection) new URL("https://onelink.appsflyer.com/shortlink-sdk/v2/AbCd").openConnection();
        create.setDoOutput(true);
        create.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = create.getOutputStream()) {
            out.write(new JSONObject().put("brand_domain", "drabetro.onelink.me").put("data", new JSONObject()
                    .put("inviteId", inviteId).put("roleId", roleId).put("serverId", serverId)).toString().getBytes(StandardCharsets.UTF_8));
        }
        // The reply body is taken whole as the link, which must then answer HTTP 200.
        String link = new String(create.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(200, ((HttpURLConnection) new URL(link).openConnection()).getResponseCode());
    }

    /** Runs the main looper and its clock for about the given real time. */
    static void runFor(long ms) throws Exception {
        // As in awaitGameResults, each round idles the main looper for 50 ms of its clock and
        // sleeps 50 ms of real time, until ms of real time have passed.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
