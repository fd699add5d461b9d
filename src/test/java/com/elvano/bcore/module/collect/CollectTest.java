package com.elvano.bcore.module.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.os.Looper;

import com.drabetro.ioe.global.GameActivity;
import com.elvano.adsdk.EventIdContant;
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

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.clear();
        newProcess();
    }

    @After
    public void tearDown() throws Exception {
        newProcess();
    }

    @Test
    public void foreignInitFetchesATokenReportsTheDeviceThreeSecondsLaterAndStoresTheFingerprintId() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();

        Recorded token = StandInServer.await(TOKEN, 5000);
        assertTrue(token.host, token.host.contains("collect-global"));
        assertEquals("20001", token.param("app_id"));
        assertEquals("1001", token.param("game_id"));
        Map<String, String> ids = new HashMap<>();
        for (String key : new String[]{"app_id", "game_id", "op_id"}) {
            ids.put(key, token.param(key));
        }
        assertEquals(Md5.getMD5(StringUtil.sortParamMap(ids)), token.param("sign"));
        awaitStored("token");

        assertTrue(runClockUntil(REPORT, 1) >= 3);
        Recorded report = StandInServer.requests(REPORT).get(0);
        JSONObject device = new JSONObject(new JSONObject(report.body).getString("device_info"));
        assertEquals("1001", device.getString("game_id"));
        assertEquals(app.getPackageName(), device.getString("app_packet_name"));
        assertEquals(signed(report, prefs().getString("token", null)), report.param("sign"));

        String fpId = awaitStored(EventIdContant.KEY_FINGERPRINT_ID);
        assertEquals(fpId, MelleRel.invokeString("collectsdk", "getFingerprintId", Collections.emptyMap()));
        assertEquals(1, StandInServer.requests(TOKEN).size());
    }

    @Test
    public void aSavedUnexpiredTokenIsReusedByTheNextProcess() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        StandInServer.await(TOKEN, 5000);
        String saved = awaitStored("token");

        newProcess();
        StandInServer.clear();
        Robolectric.buildActivity(GameActivity.class).setup();
        runClockUntil(REPORT, 1);
        Recorded report = StandInServer.requests(REPORT).get(0);
        assertEquals(signed(report, saved), report.param("sign"));
        awaitStored(EventIdContant.KEY_FINGERPRINT_ID);
        assertTrue(StandInServer.requests(TOKEN).isEmpty());
    }

    @Test
    public void a507ReplyFetchesANewTokenOnlyOnce() throws Exception {
        long inAnHour = System.currentTimeMillis() / 1000 + 3600;
        prefs().edit().putString("token", "never-issued").putLong("expired", inAnHour).commit();
        Robolectric.buildActivity(GameActivity.class).setup();
        runClockUntil(REPORT, 1);
        assertEquals(signed(StandInServer.requests(REPORT).get(0), "never-issued"), StandInServer.requests(REPORT).get(0).param("sign"));

        waitFor(TOKEN, 1, 5000);
        String fresh = awaitChanged("token", "never-issued");
        StandInServer.refuse(REPORT, 507, 1);
        runClockUntil(REPORT, 2);
        assertEquals(signed(StandInServer.requests(REPORT).get(1), fresh), StandInServer.requests(REPORT).get(1).param("sign"));
        assertFalse(StandInServer.requests().toString(), waitFor(TOKEN, 2, 1000));
    }

    @Test
    public void mainlandReportsOnlyAfterCheckPAStatusWithCode1() throws Exception {
        ConfigHandler.getInstance().setConfig(new JSONObject("{\"sp_url_type\":\"1\",\"game_type\":\"1\",\"yz_game_id\":\"1001\"}"));
        Robolectric.buildActivity(GameActivity.class).setup();
        BCoreModuleManager.getInstance().onInnModuleCallback("elvano", "checkPAStatus", "{\"code\":0}");
        assertNull(StandInServer.await(TOKEN, 1000));

        BCoreModuleManager.getInstance().onInnModuleCallback("elvano", "checkPAStatus", "{\"code\":1}");
        assertTrue(StandInServer.await(TOKEN, 5000).host.contains("collect-cn"));
        BCoreModuleManager.getInstance().onInnModuleCallback("elvano", "checkPAStatus", "{\"code\":1}");
        assertFalse(waitFor(TOKEN, 2, 1000));
    }

    @Test
    public void invokeGivesTheStoredFingerprintAndClientIds() {
        prefs().edit().putString(EventIdContant.KEY_FINGERPRINT_ID, "fp-stored").commit();
        app.getSharedPreferences("yzid_sp_name", Context.MODE_PRIVATE).edit().putString("elvano_id", "client-7").commit();
        Robolectric.buildActivity(GameActivity.class).setup();
        assertEquals("fp-stored", MelleRel.invokeString("collectsdk", "getFingerprintId", Collections.emptyMap()));
        assertEquals("client-7", MelleRel.invokeString("collectsdk", "getClientId", Collections.emptyMap()));
    }

    @Test
    public void xsdkInitReachesItsHandlerWithTheConfiguredAppid() {
        Robolectric.buildActivity(GameActivity.class).setup();
        assertTrue(coreLog().contains("XSDKHandler:init|appid=30001"));
    }

    @Test
    public void xsdkWithoutAppidAndAppkeyStaysIdleAndItsCallsGiveNull() {
        XSDKModule.getInstance().attachBaseContext(app, app, "{\"sdk_list\":[{\"jar_name\":\"xsdk\",\"extr\":{}}]}");
        Robolectric.buildActivity(GameActivity.class).setup();
        assertNull(MelleRel.invokeString("xsdk", "init", Collections.emptyMap()));
        for (String line : coreLog()) {
            assertFalse(line, line.startsWith("XSDKHandler:init"));
        }
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(EventIdContant.FINGERPRINT_SP_PATH, Context.MODE_PRIVATE);
    }

    /** MD5 of the query params (but sign) and data=body in key order, then the token. */
    private static String signed(Recorded request, String token) {
        Map<String, String> params = new HashMap<>(request.params);
        params.remove("sign");
        params.put("data", request.body);
        return Md5.getMD5(StringUtil.sortParamMap(params) + token);
    }

    /** Runs the game's clock a second at a time until the n-th request to path came; the seconds run. */
    private static int runClockUntil(String path, int n) throws InterruptedException {
        for (int seconds = 1; seconds <= 15; seconds++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (waitFor(path, n, 300)) {
                return seconds;
            }
        }
        fail("no request " + n + " to " + path + ": " + StandInServer.requests());
        return -1;
    }

    private static boolean waitFor(String path, int n, long ms) throws InterruptedException {
        long end = System.nanoTime() + ms * 1_000_000;
        while (StandInServer.requests(path).size() < n) {
            if (System.nanoTime() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    private String awaitStored(String key) throws InterruptedException {
        return awaitChanged(key, "");
    }

    private String awaitChanged(String key, String old) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            String value = prefs().getString(key, "");
            if (!value.isEmpty() && !value.equals(old)) {
                return value;
            }
            Thread.sleep(20);
        }
        fail("nothing stored under " + key);
        return null;
    }

    private static List<String> coreLog() {
        List<String> lines = new java.util.ArrayList<>();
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
        Field pool = CollectHttp.class.getDeclaredField("EXECUTOR");
        pool.setAccessible(true);
        for (int i = 0; i < 2; i++) {
            ((ExecutorService) pool.get(null)).submit(() -> { }).get(20, TimeUnit.SECONDS);
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "ReportHandler".equals(thread.getName())) {
                ((HandlerThread) thread).quit();
            }
        }
        CollectHandler handler = CollectHandler.getInstance();
        for (String name : new String[]{"mActivity", "listener", "token", "receiver", "collectHandler"}) {
            set(handler, name, null);
        }
        set(handler, "expiredTime", 0L);
        set(handler, "flag", false);
        set(handler, "reportCount", 0);
        set(handler, "isInit", true);
        set(CollectModule.getInstance(), "isReport", false);
        set(XSDKModule.getInstance(), "isInitSuccess", true);
        set(BCoreUrls.getInstance(), "mURLS", null);
        for (Field field : DeviceInfoUtil.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                field.setAccessible(true);
                field.set(null, field.getName().equals("mBattery") ? "" : null);
            }
        }
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
