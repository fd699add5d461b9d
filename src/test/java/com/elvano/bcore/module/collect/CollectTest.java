package com.elvano.bcore.module.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetro.ioe.global.GameActivity;
import com.elvano.adsdk.EventIdContant;
import com.elvano.adsdk.util.Tools;
import com.elvano.android.framework.crypt.Md5;
import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.module.collect.utils.CollectHttp;
import com.elvano.bcore.module.collect.utils.DeviceInfoUtil;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.module.xsdk.XSDKModule;
import com.elvano.bcore.utils.StringUtil;
import com.mellerel.openapi.MelleRel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.Recorded;
import standin.StandInServer;

/**
 * The collect module (device report, fingerprint and client id) and the xsdk module, started by the
 * game's launcher activity against the stand-in collect server.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

    private static final String TOKEN = "/api/get-token/";
    private static final String REPORT = "/api/report/";
    private static final String DEVICE_ID = "/api/get-device-id/";

    /**
     * Robolectric's application for the running test; newProcess never touches its preference
     * files, which is how these tests keep data across a simulated restart.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.clear();
        // Reset before each test, so that singleton state left by an earlier test in the same JVM
        // cannot skip init or reuse an old token.
        newProcess();
    }

    @After
    public void tearDown() throws Exception {
        // Run again afterwards, so requests still in flight finish and the report threads stop
        // before the next test begins.
        newProcess();
    }

    @Test
    public void foreignInitFetchesATokenReportsTheDeviceThreeSecondsLaterAndStoresTheFingerprintId() throws Exception {
        // setup drives the activity through create, start and resume, and that launch is what
        // starts the modules here.
        Robolectric.buildActivity(GameActivity.class).setup();
        settle();

        assertEquals(1, StandInServer.requests(TOKEN).size());
        Recorded token = StandInServer.requests(TOKEN).get(0);
        // With the default config the token goes to the global collect host; the mainland test
        // checks the collect-cn host instead.
        assertTrue(token.host, token.host.contains("collect-global"));
        assertEquals("20001", token.param("app_id"));
        assertEquals("1001", token.param("game_id"));
        Map<String, String> ids = new HashMap<>();
        for (String key : new String[]{"app_id", "game_id", "op_id"}) {
            ids.put(key, token.param(key));
        }
        // The token request is signed over these three params only, sorted by key, with no token
        // appended, because none exists yet.
        assertEquals(Md5.getMD5(StringUtil.sortParamMap(ids)), token.param("sign"));

        // runClockUntil returns the number of one-second steps it took, so a report sent before or
        // after the third second fails here.
        assertEquals(3, runClockUntil(REPORT, 1));
        Recorded report = StandInServer.requests(REPORT).get(0);
        // device_info is a JSON string inside the JSON body, so it has to be parsed twice.
        JSONObject device = new JSONObject(new JSONObject(report.body).getString("device_info"));
        assertEquals("1001", device.getString("game_id"));
        assertEquals(app.getPackageName(), device.getString("app_packet_name"));
        // The report must be signed with the token the handler saved to the fingerprint store
        // after the token request.
        assertEquals(signed(report, prefs().getString("token", null)), report.param("sign"));

        String fpId = prefs().getString(EventIdContant.KEY_FINGERPRINT_ID, "");
        assertFalse(fpId.isEmpty());
        assertEquals(fpId, MelleRel.invokeString("collectsdk", "getFingerprintId", Collections.emptyMap()));
        assertEquals(fpId, Tools.getFingerprintId(app)); // what the ad plugins send

        // With no newProcess in between, the singletons keep their state, so launching a second
        // activity must not fetch another token.
        Robolectric.buildActivity(GameActivity.class).setup();
        settle();
        assertEquals(1, StandInServer.requests(TOKEN).size());
    }

    @Test
    public void aSavedUnexpiredTokenIsReusedByTheNextProcess() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        settle();
        // The token persisted by the first run; the next run has to sign its report with it.
        String saved = prefs().getString("token", "");
        assertFalse(saved.isEmpty());

        // newProcess nulls the in-memory token and sets expiredTime to 0 but leaves prefs alone,
        // so the next run can only find the token on disk.
        newProcess();
        // Cleared so that the TOKEN check below sees only the second run's requests.
        StandInServer.clear();
        Robolectric.buildActivity(GameActivity.class).setup();
        runClockUntil(REPORT, 1);
        Recorded report = StandInServer.requests(REPORT).get(0);
        assertEquals(signed(report, saved), report.param("sign"));
        assertFalse(prefs().getString(EventIdContant.KEY_FINGERPRINT_ID, "").isEmpty());
        assertTrue(StandInServer.requests(TOKEN).isEmpty());
    }

    @Test
    public void a507ReplyFetchesANewTokenOnlyOnce() throws Exception {
        // Expiry is stored in seconds; putting it an hour ahead keeps the planted token unexpired,
        // so the handler uses it instead of fetching a new one.
        long inAnHour = System.currentTimeMillis() / 1000 + 3600;
        prefs().edit().putString("token", "never-issued").putLong("expired", inAnHour).commit();
        Robolectric.buildActivity(GameActivity.class).setup();
        runClockUntil(REPORT, 1);
        // The first report is signed with the planted token, which proves it was read from prefs.
        assertEquals(signed(StandInServer.requests(REPORT).get(0), "never-issued"), StandInServer.requests(REPORT).get(0).param("sign"));

        // By this point one token request has gone out and a different token sits in prefs, so the
        // report made with the planted token led to a refetch.
        assertEquals(1, StandInServer.requests(TOKEN).size());
        String fresh = prefs().getString("token", "");
        assertNotEquals("never-issued", fresh);
        StandInServer.refuse(REPORT, 507, 1);
        runClockUntil(REPORT, 2);
        assertEquals(signed(StandInServer.requests(REPORT).get(1), fresh), StandInServer.requests(REPORT).get(1).param("sign"));
        assertEquals(1, StandInServer.requests(TOKEN).size());
    }

    @Test
    public void aFailedReportOrANewDeviceFetchesTheFingerprintIdByItself() throws Exception {
        // With the first report refused with status 500, the fingerprint id comes from the
        // device-id request instead, signed in the same way with the saved token.
        StandInServer.refuse(REPORT, 500, 1);
        Robolectric.buildActivity(GameActivity.class).setup();
        runClockUntil(DEVICE_ID, 1);
        Recorded request = StandInServer.requests(DEVICE_ID).get(0);
        assertEquals(signed(request, prefs().getString("token", null)), request.param("sign"));
        String fpId = prefs().getString(EventIdContant.KEY_FINGERPRINT_ID, "");
        assertFalse(fpId.isEmpty());

        newProcess();
        prefs().edit().putString(EventIdContant.KEY_FINGERPRINT_ID, "fp-old").commit();
        Robolectric.buildActivity(GameActivity.class).setup();
        runClockUntil(DEVICE_ID, 2);
        // The stored value is overwritten with the server's id, which for this device is the same
        // one as before.
        assertEquals(fpId, prefs().getString(EventIdContant.KEY_FINGERPRINT_ID, ""));
    }

    @Test
    public void mainlandReportsOnlyAfterCheckPAStatusWithCode1() throws Exception {
        // This config makes the run a mainland one, as the collect-cn host below confirms; it is
        // set before the activity starts.
        ConfigHandler.getInstance().setConfig(new JSONObject("{\"sp_url_type\":\"1\",\"game_type\":\"1\",\"yz_game_id\":\"1001\"}"));
        Robolectric.buildActivity(GameActivity.class).setup();
        // Code 0 leaves the agreement unaccepted, and no token request may go out.
        BCoreModuleManager.getInstance().onInnModuleCallback("elvano", "checkPAStatus", "{\"code\":0}");
        settle();
        assertTrue(StandInServer.requests().toString(), StandInServer.requests(TOKEN).isEmpty());

        // the player accepts the agreement: the platform tells the modules checkPAStatus with code 1
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意"));
        settle();
        assertTrue(StandInServer.requests(TOKEN).get(0).host.contains("collect-cn"));
        // Another checkPAStatus with code 1 after the dialog was accepted must not start a second
        // token request.
        BCoreModuleManager.getInstance().onInnModuleCallback("elvano", "checkPAStatus", "{\"code\":1}");
        settle();
        assertEquals(1, StandInServer.requests(TOKEN).size());
    }

    @Test
    public void invokeGivesTheStoredClientId() {
        // The client id is kept in a preference file of its own, separate from the fingerprint
        // store.
        app.getSharedPreferences("yzid_sp_name", Context.MODE_PRIVATE).edit().putString("elvano_id", "client-7").commit();
        Robolectric.buildActivity(GameActivity.class).setup();
        assertEquals("client-7", MelleRel.invokeString("collectsdk", "getClientId", Collections.emptyMap()));
    }

    @Test
    public void xsdkInitReachesItsHandlerWithTheConfiguredAppid() {
        Robolectric.buildActivity(GameActivity.class).setup();
        // The xsdk handler's init is observed only through the line it writes under the BCore log
        // tag.
        assertTrue(coreLog().contains("XSDKHandler:init|appid=30001"));
    }

    @Test
    public void xsdkWithoutAppidAndAppkeyStaysIdle() {
        // Attaching a config whose extr lacks appid and appkey before launch must leave no
        // XSDKHandler:init line in the log.
        XSDKModule.getInstance().attachBaseContext(app, app, "{\"sdk_list\":[{\"jar_name\":\"xsdk\",\"extr\":{}}]}");
        Robolectric.buildActivity(GameActivity.class).setup();
        for (String line : coreLog()) {
            assertFalse(line, line.startsWith("XSDKHandler:init"));
        }
    }

    /**
     * The fingerprint store, which holds the token, its expiry in seconds ("expired") and the
     * fingerprint id.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(EventIdContant.FINGERPRINT_SP_PATH, Context.MODE_PRIVATE);
    }

    /** MD5 of the query params (but sign) and data=body in key order, then the token. */
    private static String signed(Recorded request, String token) {
        // The recorded params are copied so that removing sign and adding data does not change the
        // request.
        Map<String, String> params = new HashMap<>(request.params);
        params.remove("sign");
        // The body takes part in the signature as if it were a param named data, sorted in among
        // the others before the token is appended.
        params.put("data", request.body);
        return Md5.getMD5(StringUtil.sortParamMap(params) + token);
    }

    /**
     * Runs the game's clock a second at a time, letting the report threads and the requests they
     * start finish each time, until the n-th request to path came; the seconds run.
     */
    private static int runClockUntil(String path, int n) throws Exception {
        // Drains first, so requests that are already queued count before any simulated time
        // passes.
        settle();
        // At most 15 simulated seconds; a request that needs longer than that fails the test.
        for (int seconds = 1; seconds <= 15; seconds++) {
            // This advances only the main looper's clock; the ReportHandler threads have loopers
            // of their own, which are idled next.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The threads are looked up again at every step, because one may start during the run.
            for (HandlerThread thread : reportThreads()) {
                shadowOf(thread.getLooper()).idle();
            }
            settle();
            if (StandInServer.requests(path).size() >= n) {
                return seconds;
            }
        }
        fail("no request " + n + " to " + path + ": " + StandInServer.requests());
        // Only there because the method must return a value; fail throws before this line is
        // reached.
        return -1;
    }

    /** Lets the collect requests in flight (one queue) finish, with the requests their answers start. */
    private static boolean clickText(View view, String text) {
        // Searches the view tree depth-first for a TextView whose text equals text exactly, clicks
        // the first match and returns performClick's result; returns false when nothing matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        // The loop condition also stops at a plain View, which has no children to search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Submits an empty task to CollectHttp's private static EXECUTOR three times and waits up to
     * 30 seconds for each, giving queued work, and the requests that work queues in turn, the
     * chance to finish.
     */
    private static void settle() throws Exception {
        Field pool = CollectHttp.class.getDeclaredField("EXECUTOR");
        pool.setAccessible(true);
        for (int i = 0; i < 3; i++) {
            ((ExecutorService) pool.get(null)).submit(() -> { }).get(30, TimeUnit.SECONDS);
        }
    }

    private static List<HandlerThread> reportThreads() {
        List<HandlerThread> threads = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matches only live threads named ReportHandler, so threads already quit from an
            // earlier process are skipped.
            if (thread instanceof HandlerThread && "ReportHandler".equals(thread.getName()) && thread.isAlive()) {
                threads.add((HandlerThread) thread);
            }
        }
        return threads;
    }

    private static List<String> coreLog() {
        List<String> lines = new ArrayList<>();
        // Only messages logged under the BCore tag are collected.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BCore")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * A new process: the singletons forget the last run (report guard, token, retry count, cached
     * device values, host choice, xsdk config state); requests in flight finish first and the
     * report threads end.
     */
    private static void newProcess() throws Exception {
        // Drains pending requests first, so a late answer cannot write into the handler after its
        // fields have been reset.
        settle();
        for (HandlerThread thread : reportThreads()) {
            // Each thread is quit and joined, waiting at most 5 seconds, so no old report thread
            // keeps posting into the next run.
            thread.quit();
            thread.join(5000);
        }
        CollectHandler handler = CollectHandler.getInstance();
        // The fields are found by name through reflection, so renaming one in CollectHandler makes
        // this reset throw NoSuchFieldException.
        for (String name : new String[]{"mActivity", "listener", "token", "receiver", "collectHandler"}) {
            set(handler, name, null);
        }
        set(handler, "expiredTime", 0L);
        set(handler, "tokenRetried", false);
        set(handler, "reportCount", 0);
        set(handler, "isInit", true);
        set(CollectModule.getInstance(), "isReport", false);
        set(XSDKModule.getInstance(), "isInitSuccess", true);
        set(BCoreUrls.getInstance(), "mURLS", null);
        // Every static String in DeviceInfoUtil is treated as a cached value: mBattery goes back
        // to an empty string and all the others to null.
        for (Field field : DeviceInfoUtil.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                field.setAccessible(true);
                field.set(null, field.getName().equals("mBattery") ? "" : null);
            }
        }
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
