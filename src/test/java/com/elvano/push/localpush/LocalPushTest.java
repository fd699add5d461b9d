/*
 * Robolectric tests that drive the local-notification path end to end. Each test resets the
 * singletons and starts the game activity. It then initialises the push manager with a callback
 * that records method and JSON pairs, and polls the main looper until the callback for a save,
 * fetch or delete arrives. Scheduled alarms are read from the shadow AlarmManager and told apart
 * by the service their PendingIntent targets. Firing one starts NotifyService with the saved
 * intent. The tests cover storing, bad input, deletion, background and foreground firing, repeat
 * re-arming, taps, the periodic re-arm service and an upgrade from an older table.
 */
package com.elvano.push.localpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.drabetro.ioe.global.GameActivity;
import com.elvano.push.YZPushManager;
import com.elvano.push.YZPushManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    /**
     * Seconds since the epoch, taken once when the class loads. fireDate is given in seconds and
     * alarm triggers are read in milliseconds, hence the multiplications by 1000 in the
     * assertions.
     */
    private static final long NOW_S = System.currentTimeMillis() / 1000;
    /**
     * Synchronized because the callback can add entries from another thread while await scans and
     * removes them under the same lock.
     */
    private final List<String[]> results = Collections.synchronizedList(new ArrayList<String[]>());
    private Application app;
    private GameActivity activity;
    private YZPushManager push;
    private ShadowAlarmManager alarms;

    /**
     * Clears the static instance field of each manager by reflection, so every test starts from an
     * empty process state. It is also called in the middle of a test to stand for the process
     * being killed.
     */
    @Before
    public void freshSingletons() throws Exception {
        // The managers are process singletons; each test is a fresh install of the app.
        for (Class<?> c : new Class<?>[]{YZPushManagerImpl.class, LocalPushManagerImpl.class, DBManager.class,
                LocalAlarmManager.class}) {
            // A renamed or missing field throws NoSuchFieldException here, which fails every test
            // at setup.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Order matters: the activity exists before initLocal gets it, and attachBaseContext runs
     * before init. The final idle runs main-looper work posted during init before the test goes
     * on.
     */
    private void start() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        push = YZPushManager.newInstance();
        push.attachBaseContext(app, app);
        push.initLocal(activity, (method, res) -> results.add(new String[]{method, res}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The map savePush takes: fireDate in seconds and userInfo as a JSON string, which comes back
     * parsed as an object. The tests use repeat 0 for a one-shot row, 1 for daily and 2 for
     * hourly.
     */
    private static Map<String, Object> params(int id, long fireSeconds, int repeat) {
        Map<String, Object> p = new HashMap<>();
        p.put("identifier", id);
        p.put("alertTitle", "Title " + id);
        p.put("alertBody", "Body " + id);
        p.put("isSound", 1);
        p.put("userInfo", "{\"k\":\"v" + id + "\"}");
        p.put("fireDate", fireSeconds);
        p.put("repeat", repeat);
        return p;
    }

    /** The next callback for method (JSON with code, msg, data), after the db thread answered. */
    private JSONObject await(String method) throws Exception {
        // Up to 500 passes of 10 ms, about five seconds. Each pass idles the main looper so that
        // posted callbacks run. It then removes only the first match, so two awaits for the same
        // method consume two separate callbacks. Returning straight after the remove keeps the
        // for-each from iterating a changed list.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (results) {
                for (String[] r : results) {
                    if (r[0].equals(method)) {
                        results.remove(r);
                        return new JSONObject(r[1]);
                    }
                }
            }
            Thread.sleep(10);
        }
        // fail throws, so the return only satisfies the declared type.
        fail("no " + method + " in " + results);
        return null;
    }

    /**
     * Only the code is returned: 1 when a row with that identifier exists and 0 when it does not.
     */
    private int fetch(int id) throws Exception {
        push.fetchPush(id);
        return await("fetchLocalNotification").getInt("code");
    }

    /**
     * Matches by the class name of the component in each PendingIntent's saved intent.
     * NotifyService alarms belong to rows and LocalAlarmService alarms to the periodic wake.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Class<?> service) {
        List<ShadowAlarmManager.ScheduledAlarm> list = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (service.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                list.add(a);
            }
        }
        return list;
    }

    /**
     * Waits until at least count alarms exist, then asserts exactly count, so extra alarms also
     * fail. It returns the first in the shadow's order.
     */
    private ShadowAlarmManager.ScheduledAlarm awaitAlarms(Class<?> service, int count) throws Exception {
        for (int i = 0; i < 500 && alarmsFor(service).size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, alarmsFor(service).size());
        return alarmsFor(service).get(0);
    }

    /** Fires the stored row's alarm as the system would: NotifyService started with its intent. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(NotifyService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Fakes one running task with GameActivity on top and at the base, so that code asking the
     * ActivityManager for running tasks sees the game in front.
     */
    private void toForeground() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(app, GameActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void addStoresTheRowArmsTheAlarmAndRefusesTheSameIdentifier() throws Exception {
        start();
        push.savePush(params(7, NOW_S + 3600, 0));
        JSONObject added = await("addLocalNotifcation");
        assertEquals(1, added.getInt("code"));
        assertEquals(7, added.getJSONObject("data").getInt("identifier"));
        assertEquals("Title 7", added.getJSONObject("data").getString("alertTitle"));
        assertEquals("v7", added.getJSONObject("data").getJSONObject("userInfo").getString("k"));

        ShadowAlarmManager.ScheduledAlarm alarm = awaitAlarms(NotifyService.class, 1);
        // The alarm time is the fireDate seconds converted to milliseconds.
        assertEquals((NOW_S + 3600) * 1000, alarm.getTriggerAtMs());
        // The armed intent carries the whole entity, serialized under notifyEntity inside the
        // bundle extra.
        NotifyEntity armed = (NotifyEntity) shadowOf(alarm.operation).getSavedIntent()
                .getBundleExtra("bundle").getSerializable("notifyEntity");
        assertEquals("Body 7", armed.getContent());

        Map<String, Object> again = params(7, NOW_S + 60, 0);
        again.put("alertTitle", "Other");
        push.savePush(again);
        // A second save with an identifier already stored answers -2. The fetch below shows the
        // first row's title is kept.
        assertEquals(-2, await("addLocalNotifcation").getInt("code"));
        push.fetchPush(7);
        assertEquals("Title 7", await("fetchLocalNotification").getJSONObject("data").getString("alertTitle"));
    }

    @Test
    public void missingOrBadParamsGiveMinusOneAndStoreNothing() throws Exception {
        start();
        Map<String, Object> noBody = params(8, NOW_S + 60, 0);
        noBody.remove("alertBody");
        push.savePush(noBody);
        // A missing alertBody and a fireDate that is not a number both answer -1.
        assertEquals(-1, await("addLocalNotifcation").getInt("code"));
        Map<String, Object> badDate = params(8, NOW_S + 60, 0);
        badDate.put("fireDate", "tomorrow");
        push.savePush(badDate);
        assertEquals(-1, await("addLocalNotifcation").getInt("code"));
        // Neither rejected save left a row or an alarm behind.
        assertEquals(0, fetch(8));
        assertTrue(alarmsFor(NotifyService.class).isEmpty());
    }

    @Test
    public void fetchGivesTheStoredEntityOrZero() throws Exception {
        start();
        push.savePush(params(3, NOW_S + 600, 1));
        await("addLocalNotifcation");
        push.fetchPush(3);
        JSONObject found = await("fetchLocalNotification");
        assertEquals(1, found.getInt("code"));
        // fireDate comes back in seconds, as it was given.
        assertEquals(NOW_S + 600, found.getJSONObject("data").getLong("fireDate"));
        assertEquals(1, found.getJSONObject("data").getInt("repeat"));
        assertEquals(0, fetch(4));
    }

    @Test
    public void deleteAndDeleteAllRemoveRowsAndTheirAlarms() throws Exception {
        start();
        for (int id = 1; id <= 3; id++) {
            push.savePush(params(id, NOW_S + 600 * id, 0));
            await("addLocalNotifcation");
        }
        awaitAlarms(NotifyService.class, 3);
        // deletePush has no awaited callback. The fetch that follows sees the row already gone.
        push.deletePush(2);
        assertEquals(0, fetch(2));
        assertEquals(1, fetch(1));
        // Deleting one row cancels only that row's alarm.
        assertEquals(2, alarmsFor(NotifyService.class).size());

        push.deleteAllPush();
        assertEquals(0, fetch(1));
        assertEquals(0, fetch(3));
        assertTrue(alarmsFor(NotifyService.class).isEmpty());
    }

    @Test
    public void firingInTheBackgroundShowsTheNotificationAndDeletesAOneShotRow() throws Exception {
        start();
        push.savePush(params(5, NOW_S + 60, 0));
        await("addLocalNotifcation");
        fire(awaitAlarms(NotifyService.class, 1));

        // The notification id is the row's identifier.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
        assertNotNull(n);
        assertEquals("Title 5", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body 5", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getResources().getIdentifier("push_icon", "drawable", app.getPackageName()),
                n.getSmallIcon().getResId());
        // After a one-shot row fires, its row is deleted. An empty results list shows that no
        // receive callback went to the game in the background.
        assertEquals(0, fetch(5));
        assertTrue(results.isEmpty());
    }

    @Test
    public void firingInTheForegroundCallsTheGameAndReArmsARepeatingRow() throws Exception {
        start();
        // Fired a minute after its time, a daily row goes to the same time tomorrow.
        long fire = NOW_S - 60;
        push.savePush(params(6, fire, 1));
        await("addLocalNotifcation");
        ShadowAlarmManager.ScheduledAlarm alarm = awaitAlarms(NotifyService.class, 1);
        toForeground();
        // A fired alarm is gone from the AlarmManager; the row must arm the next one.
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        assertTrue(alarmsFor(NotifyService.class).isEmpty());
        fire(alarm);

        JSONObject received = await("receiveLocalNotification");
        assertEquals(6, received.getJSONObject("data").getInt("identifier"));
        assertEquals((fire + 86400) * 1000, awaitAlarms(NotifyService.class, 1).getTriggerAtMs());
        assertEquals(1, fetch(6));
    }

    @Test
    public void aRepeatingRowWhoseTimeHasPassedIsArmedAtTheNextHourOrDay() throws Exception {
        start();
        long now = System.currentTimeMillis();
        // Both saves go out before either answer is awaited, so the order of their callbacks is
        // not checked.
        push.savePush(params(21, NOW_S - 90 * 60, 2));
        push.savePush(params(22, NOW_S - 25 * 3600, 1));
        await("addLocalNotifcation");
        await("addLocalNotifcation");
        List<Long> times = new ArrayList<>();
        awaitAlarms(NotifyService.class, 2);
        for (ShadowAlarmManager.ScheduledAlarm a : alarmsFor(NotifyService.class)) {
            times.add(a.getTriggerAtMs());
        }
        Collections.sort(times);
        // Hourly: 1.5 h ago keeps its minute offset, so the slot is half an hour ahead.
        assertEquals((NOW_S + 30 * 60) * 1000, times.get(0), 2000);
        assertEquals((NOW_S + 23 * 3600) * 1000, times.get(1), 2000);
        assertTrue(times.get(0) > now);
    }

    @Test
    public void tapOpensTheLauncherActivityAndHandsTheEntityToTheGame() throws Exception {
        start();
        push.savePush(params(9, NOW_S + 60, 0));
        await("addLocalNotifcation");
        fire(awaitAlarms(NotifyService.class, 1));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9);
        shadowOf(app).clearNextStartedActivities();

        // Delivers the tap the way the system would, with the saved intent behind the
        // notification's contentIntent. The receiver is called with the application context, so
        // the started activity needs FLAG_ACTIVITY_NEW_TASK.
        new NotificationReceiver().onReceive(app, shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(9, await("receiveLocalNotification").getJSONObject("data").getInt("identifier"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void tapAfterTheGameWasClosedStartsItAndTheStartHandsItTheEntity() throws Exception {
        start();
        push.savePush(params(10, NOW_S + 60, 0));
        await("addLocalNotifcation");
        fire(awaitAlarms(NotifyService.class, 1));
        Intent tap = shadowOf(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
        // After the reset only attachBaseContext runs and no initLocal, so no callback is
        // registered. The entity can reach the game only through the activity start.
        freshSingletons();
        YZPushManager.newInstance().attachBaseContext(app, app);
        shadowOf(app).clearNextStartedActivities();

        new NotificationReceiver().onReceive(app, tap);
        Intent started = shadowOf(app).getNextStartedActivity();
        // The started intent is marked with localMsgId set to true.
        assertTrue(started.getBooleanExtra("localMsgId", false));
        ShadowLog.clear();
        Robolectric.buildActivity(GameActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        String logged = null;
        // Keeps the last log line under the game's tag that reports the receive result.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GameActivity.TAG)) {
            logged = item.msg.startsWith("push result receiveLocalNotification") ? item.msg : logged;
        }
        assertTrue(String.valueOf(logged), logged != null && logged.contains("\"identifier\":10"));
    }

    @Test
    public void startAndResumeBroadcastAndLocalAlarmServiceReArmsEveryRow() throws Exception {
        start();
        assertEquals(1, alarmsFor(LocalAlarmService.class).size());
        push.savePush(params(11, NOW_S + 600, 0));
        push.savePush(params(12, NOW_S + 1200, 2));
        await("addLocalNotifcation");
        await("addLocalNotifcation");
        awaitAlarms(NotifyService.class, 2);
        // Each call takes one alarm off the shadow's list, so this empty loop clears them all.
        while (alarms.getNextScheduledAlarm() != null) {
            // the device rebooted: no alarms are left
        }

        push.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm wake = awaitAlarms(LocalAlarmService.class, 1);
        // onResume arms LocalAlarmService to wake at once, within a second of now.
        assertTrue(wake.getTriggerAtMs() <= System.currentTimeMillis() + 1000);

        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(wake.operation);
        Robolectric.buildService(LocalAlarmService.class, shadowOf(wake.operation).getSavedIntent()).create().startCommand(0, 1);
        // It re-arms every row, then wakes itself again in an hour.
        assertTrue(awaitAlarms(LocalAlarmService.class, 1).getTriggerAtMs() > System.currentTimeMillis() + 3500000L);
        assertEquals(2, alarmsFor(NotifyService.class).size());
    }

    @Test
    public void anOlderTableGainsTheNewColumnsAndKeepsItsRows() throws Exception {
        // Builds the yz_push database with an older push_info schema at version 2, storing
        // fire_date in milliseconds. The SQL '' puts a single quote into the title.
        SQLiteDatabase old = app.openOrCreateDatabase("yz_push", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE push_info (id INTEGER PRIMARY KEY AUTOINCREMENT, game_id INTEGER, title TEXT,"
                + " content TEXT, is_sound INTEGER, user_info TEXT, fire_date INTEGER, is_repeat INTEGER)");
        old.execSQL("INSERT INTO push_info (game_id, title, content, is_sound, user_info, fire_date, is_repeat)"
                + " VALUES (31, 'Old''s title', 'Old body', 0, '{}', " + (NOW_S + 60) * 1000 + ", 0)");
        old.setVersion(2);
        old.close();

        start();
        push.fetchPush(31);
        JSONObject found = await("fetchLocalNotification");
        assertEquals("Old's title", found.getJSONObject("data").getString("alertTitle"));
        // The upgraded row answers showType 0. The save afterwards shows the table still accepts
        // new rows.
        assertEquals(0, found.getJSONObject("data").getInt("showType"));
        push.savePush(params(32, NOW_S + 60, 0));
        assertEquals(1, await("addLocalNotifcation").getInt("code"));
    }
}
