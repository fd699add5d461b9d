package com.elvano.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.drabetro.ioe.global.GameActivity;
import com.elvano.push.bcore.manager.YZUserManager;
import com.elvano.push.fcm.FcmManager;
import com.elvano.push.fcm.MyFirebaseInstanceIDService;
import com.elvano.push.fcm.MyFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.Recorded;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String HOST = "collect.pushhost-b.example";
    /**
     * Created for each test, because JUnit builds a new test object for every test method.
     */
    private final YZPushManager push = YZPushManager.newInstance();

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void noTokenYet() throws Exception {
        StandInServer.clear();
        // With Firebase's store cleared, no token exists unless a test calls giveToken.
        tokenStore().edit().clear().commit();
    }

    /** The push SDK's singletons live as long as the process; each test is a fresh start. */
    @After
    public void newProcess() throws Exception {
        // The same field named instance is reset in each class, so renaming it in any of them
        // breaks every test at teardown.
        for (Class<?> c : new Class<?>[]{YZPushManagerImpl.class, FcmManager.class, YZUserManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * Firebase's own token store, which Play services' answer fills on a device. The library keeps
     * it in a static, so it outlives a test's app: reach it through the instance.
     */
    private static SharedPreferences tokenStore() throws Exception {
        // Called first, so the library has set up its statics before they are searched.
        FirebaseInstanceId.getInstance();
        for (Field f : FirebaseInstanceId.class.getDeclaredFields()) {
            // Looks for static fields whose type lies in Firebase's own package, then takes the
            // first SharedPreferences field inside that object.
            if (Modifier.isStatic(f.getModifiers()) && f.getType().getPackage() == FirebaseInstanceId.class.getPackage()) {
                f.setAccessible(true);
                Object store = f.get(null);
                for (Field g : store.getClass().getDeclaredFields()) {
                    if (g.getType() == SharedPreferences.class) {
                        g.setAccessible(true);
                        return (SharedPreferences) g.get(store);
                    }
                }
            }
        }
        throw new AssertionError("no Firebase token store");
    }

    /** Gives Firebase the token Play services would hand it (sender id 1000, scope *). */
    private static void giveToken(String token) throws Exception {
        // The stored value is a JSON object holding the token together with an app version and the
        // current time as its timestamp.
        tokenStore().edit().putString("|T|1000|*", new JSONObject().put("token", token)
                .put("appVersion", "185266").put("timestamp", System.currentTimeMillis()).toString()).commit();
    }

    private static ActivityController<GameActivity> startGame(Intent intent) {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).setup();
        // Idles the main looper so that work the activity posted during setup runs before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    private static List<String> gameResults(String function) {
        // Idles first so results posted to the main thread are logged; each match yields the text
        // after the "push result <function>: " prefix.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GameActivity.TAG)) {
            if (item.msg.startsWith("push result " + function + ": ")) {
                found.add(item.msg.substring(("push result " + function + ": ").length()));
            }
        }
        return found;
    }

    /**
     * Looks for an exact message match under the com_push tag, after idling the main looper.
     */
    private static boolean pushLogged(String msg) {
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("com_push")) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    /** The push events the stand-in got, each the one JSON object of the posted array. */
    private static List<JsonObject> sent(String event) {
        List<JsonObject> events = new ArrayList<>();
        for (Recorded r : StandInServer.requests()) {
            if (r.host.equals(HOST) && "POST".equals(r.method)) {
                // Each posted body is a JSON array, and only its first object is read.
                JsonObject o = JsonParser.parseString(r.body).getAsJsonArray().get(0).getAsJsonObject();
                if (o.get("event_name").getAsString().equals(event)) {
                    events.add(o);
                }
            }
        }
        return events;
    }

    /**
     * Polls up to 100 times with 50 ms between tries, about 5 seconds, for an event whose field
     * equals value, then fails listing every request.
     */
    private static JsonObject await(String event, String field, String value) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (JsonObject o : sent(event)) {
                if (o.has(field) && o.get(field).getAsString().equals(value)) {
                    return o;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(event + " with " + field + "=" + value + " not sent: " + StandInServer.requests());
    }

    /**
     * Takes alternating keys and values: map("lang", "fr", "showType", 0) gives {lang=fr,
     * showType=0}. An odd count throws ArrayIndexOutOfBoundsException when reading the last value.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Builds a data message with an extra payload and a msgid; action is left out when null, and
     * the gcm.n entries give it a title and a body.
     */
    private static RemoteMessage message(String msgId, String action, String title) {
        Bundle b = new Bundle();
        b.putString("extra", "{\"reward\":\"gold\"}");
        b.putString("msgid", msgId);
        if (action != null) {
            b.putString("action", action);
        }
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", title);
        b.putString("gcm.n.body", "body of " + title);
        return new RemoteMessage(b);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void initReachesFcmManagerAndTellsTheGame() {
        startGame(null);
        assertEquals("[{\"code\":1,\"msg\":\"初始化成功\"}]", gameResults("init").toString());
        // FcmManager.init made the channel its notifications use
        assertNotNull(notifications().getNotificationChannel("channel_id"));
    }

    @Test
    public void bindUserSendsTheRegisteredLangWithFirebaseToken() throws Exception {
        giveToken("fcm-token-1");
        startGame(null);
        // showType is passed as an int here and as a string in another test, so both forms are
        // exercised.
        push.registerPush(map("lang", "fr", "showType", 0));
        push.bindUser(map("osdk_user_id", "u-7"));

        // The SetToken event for u-7 carries Firebase's token and the lang given earlier to
        // registerPush.
        JsonObject bind = await("SetToken", "user_id", "u-7");
        assertEquals("fcm-token-1", bind.get("token").getAsString());
        assertEquals("10086", bind.get("app_id").getAsString());
        assertEquals("1001", bind.get("game_id").getAsString());
        assertEquals("fr", bind.get("lang").getAsString());
        assertEquals("ba0b1be661541f8890ff9e03a671a4ce", bind.get("sign").getAsString());
        assertEquals("2", bind.get("strategy_id").getAsString());
        assertEquals("collect_upush_data", bind.get("tag").getAsString());
        // The success callback is logged only after the server answers, so it is polled for as
        // well.
        for (int i = 0; i < 100 && !pushLogged("sendToken callback:success:SetToken for u-7"); i++) {
            Thread.sleep(50);
        }
        assertTrue(pushLogged("sendToken callback:success:SetToken for u-7"));
    }

    @Test
    public void bindUserWithoutTokenOrUserIdSendsNothing() throws Exception {
        startGame(null);
        // An empty user id stops before the token is checked; a set id with no Firebase token
        // stops at the token check.
        push.bindUser(map("osdk_user_id", ""));
        assertTrue(pushLogged("bind user failed, osdk_user_id is empty"));
        push.bindUser(map("osdk_user_id", "u-8"));
        assertTrue(pushLogged("token==null,maybe do not support google play or first install app"));
        // Waits a second so that a late send would have time to appear before asserting that none
        // did.
        Thread.sleep(1000);
        assertTrue(StandInServer.requests().toString(), sent("SetToken").isEmpty());
    }

    @Test
    public void messageCallsTheGameShowsItAndReportsReadOnceBound() throws Exception {
        startGame(null);
        push.registerPush(map("lang", "en", "showType", "0"));
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // m-1 carries a web action and m-2 none: the first notification gets a view intent to its
        // url, the second opens the launcher activity.
        service.onMessageReceived(message("m-1", "{\"type\":\"web\",\"url\":\"https://example.com/event\"}", "Event"));
        service.onMessageReceived(message("m-2", null, "Daily"));

        assertEquals("{\"code\":1,\"msg\":\"收到远程推送消息\",\"data\":{\"reward\":\"gold\"}}",
                gameResults("receiveRemoteNotification").get(0));
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(2, shown.size());
        assertEquals("Event", shadowOf(shown.get(0)).getContentTitle());
        Intent web = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/event", web.getDataString());
        Intent launcher = shadowOf(shown.get(1).contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), launcher.getComponent().getClassName());

        // no user yet: the reads wait for bindUser
        assertTrue(sent("MessageRead").isEmpty());
        // Binding the user sends a MessageRead for each message received earlier, carrying that
        // user's id.
        push.bindUser(map("osdk_user_id", "u-9"));
        assertEquals("u-9", await("MessageRead", "msg_id", "m-1").get("user_id").getAsString());
        await("MessageRead", "msg_id", "m-2");
    }

    @Test
    public void showType1OnlyCallsTheGameAndABoundUserReadsAtOnce() throws Exception {
        startGame(null);
        push.bindUser(map("osdk_user_id", "u-10"));
        // bindUser comes before registerPush here, the reverse of the order in the other tests.
        push.registerPush(map("lang", "en", "showType", 1));
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message("m-3", null, "Quiet"));

        assertEquals(1, gameResults("receiveRemoteNotification").size());
        // showType 1 hands the message to the game without posting any notification.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertEquals("u-10", await("MessageRead", "msg_id", "m-3").get("user_id").getAsString());
    }

    @Test
    public void tappedNotificationOpensWebActionCallsTheGameAndReportsReadOnceBound() throws Exception {
        // A launch intent carrying the extras of a tapped notification; the activity handles them
        // as it starts.
        Intent tap = new Intent(Intent.ACTION_MAIN)
                .putExtra("extra", "{\"page\":\"shop\"}")
                .putExtra("action", "{\"type\":\"web\",\"url\":\"https://example.com/shop\"}")
                .putExtra("msgid", "m-4");
        ActivityController<GameActivity> game = startGame(tap);

        assertEquals("{\"code\":1,\"msg\":\"收到远程推送消息\",\"data\":{\"page\":\"shop\"}}",
                gameResults("receiveRemoteNotification").get(0));
        // The web action is opened as a new ACTION_VIEW activity.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/shop", opened.getDataString());
        assertTrue(sent("MessageRead").isEmpty());

        push.bindUser(map("osdk_user_id", "u-11"));
        await("MessageRead", "msg_id", "m-4");
        // a tap while the game runs comes through onNewIntent; the user is bound, so read at once
        game.newIntent(new Intent().putExtra("msgid", "m-5"));
        assertEquals("u-11", await("MessageRead", "msg_id", "m-5").get("user_id").getAsString());
        // The second intent has no extra, so the game receives no second result.
        assertEquals(1, gameResults("receiveRemoteNotification").size());
    }

    @Test
    public void newAndRefreshedTokensAreBoundOnlyForABoundUser() throws Exception {
        startGame(null);
        MyFirebaseMessagingService messaging = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A new token that arrives before any user is bound is not sent; only after bindUser does
        // a new token produce a SetToken.
        messaging.onNewToken("before-login");
        push.bindUser(map("osdk_user_id", "u-12"));
        messaging.onNewToken("new-token");
        assertEquals("u-12", await("SetToken", "token", "new-token").get("user_id").getAsString());

        giveToken("refreshed-token");
        // The refresh arrives through the instance-id service, which reads the token just put into
        // Firebase's store.
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        await("SetToken", "token", "refreshed-token");
        // Two SetToken events in all: new-token and refreshed-token, while before-login was never
        // sent.
        assertEquals(2, sent("SetToken").size());
    }
}
