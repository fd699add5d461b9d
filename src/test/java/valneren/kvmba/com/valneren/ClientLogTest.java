/*
 * Tests ReportSDK's client-log path end to end. Before each test it shuts down and joins any
 * submit threads earlier tests left, clears the recorded requests, starts the game activity, and
 * waits until exactly one submit thread runs. The tests then submit loading steps and poll the
 * recorded /clientlog requests. They check order, form encoding, and the base app and device
 * parameters. They check that a refused post is retried before the next step, and that shutdown
 * ends the submit thread both after sending and right after init.
 */
package valneren.kvmba.com.valneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import com.drabetro.ioe.global.GameActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Recorded;
import standin.StandInServer;

/**
 * The client log: the start inits ReportSDK, the game passes loading steps to submitAsync, and they
 * reach the stand-in server's /clientlog on the manifest's CLIENT_LOG_URL host.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientLogTest {

    private final ReportSDK report = ReportSDK.getInstance();

    /** Live threads in this sandbox's ReportSDK submit loop. */
    private static List<Thread> submitThreads() {
        // A thread counts only if it is alive, shares ReportSDK's class loader, and has
        // onSubmitThread on its stack. The loader check drops threads started by another
        // Robolectric sandbox, which loads classes separately.
        List<Thread> threads = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getContextClassLoader() == ReportSDK.class.getClassLoader()
                    && Arrays.toString(t.getStackTrace()).contains("ReportSDK.onSubmitThread")) {
                threads.add(t);
            }
        }
        return threads;
    }

    @Before
    public void startGame() throws Exception {
        StandInServer.start();
        // ReportSDK is a process-wide singleton: end the submit threads that earlier starts in this
        // JVM left, so that one thread takes the steps, as in a game's process.
        report.shutdown();
        for (Thread t : submitThreads()) {
            // Each old thread gets up to 8 seconds to exit before the requests are cleared and
            // threads are counted.
            t.join(8000);
        }
        // Clearing after the old threads end keeps their late posts out of this test's records.
        StandInServer.clear();
        Robolectric.buildActivity(GameActivity.class).setup();
        // Waits up to 5 seconds for the new thread; the assert then fails on zero threads or on
        // more than one.
        long end = System.currentTimeMillis() + 5000;
        while (submitThreads().size() != 1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1, submitThreads().size());
    }

    @After
    public void stopGame() {
        // Shutting down after each test keeps its thread from taking the next test's steps.
        report.shutdown();
    }

    private static List<Recorded> awaitLogs(int count) throws InterruptedException {
        // Polls every 50 ms for up to 20 seconds. It returns whatever arrived, so a shortfall
        // shows in the following assertions rather than as a timeout.
        long end = System.currentTimeMillis() + 20000;
        while (StandInServer.requests("/clientlog").size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return StandInServer.requests("/clientlog");
    }

    private static List<String> steps(List<Recorded> logs) {
        List<String> steps = new ArrayList<>();
        for (Recorded r : logs) {
            steps.add(r.param("loading_step"));
        }
        return steps;
    }

    @Test
    public void loadingStepsArriveOldestFirstAsFormPostsWithTheBaseParameters() throws Exception {
        report.submitAsync(ReportSDK._00_REQUEST_PERMISSION);
        report.submitAsync(ReportSDK._01_UNITY_INIT_OK);
        report.submitAsync(ReportSDK._02_YZ_INIT_OK);

        List<Recorded> logs = awaitLogs(3);
        // The order matches the order of submission, so steps go out oldest first.
        assertEquals(Arrays.asList("00_REQUEST_PERMISSION", "01_UNITY_INIT_OK", "02_YZ_INIT_OK"), steps(logs));
        for (Recorded log : logs) {
            assertEquals("POST", log.method);
            assertEquals("log.example", log.host);
            assertEquals("application/x-www-form-urlencoded", log.headers.get("content-type"));
            assertEquals("com.drabetro.ioe.global", log.param("package_name"));
            assertEquals(Build.DEVICE, log.param("device_name"));
            assertEquals(Build.VERSION.RELEASE, log.param("os"));
            assertEquals("2.4.1.185266", log.param("version"));
            assertEquals(Build.MODEL, log.param("model"));
            assertEquals(Build.MANUFACTURER, log.param("factory"));
            // extra_6 must begin as a JSON object whose first key is cpu_name.
            assertTrue(log.param("extra_6"), log.param("extra_6").startsWith("{\"cpu_name\":"));
        }
    }

    @Test
    public void aRefusedStepIsSentAgainBeforeTheNextOne() throws Exception {
        // The first /clientlog post is answered 503 once. Three posts with the first step twice
        // show the refused step was resent before the second step went out.
        StandInServer.refuse("/clientlog", 503, 1);
        report.submitAsync(ReportSDK._00_REQUEST_PERMISSION);
        report.submitAsync(ReportSDK._01_UNITY_INIT_OK);

        assertEquals(Arrays.asList("00_REQUEST_PERMISSION", "00_REQUEST_PERMISSION", "01_UNITY_INIT_OK"),
                steps(awaitLogs(3)));
    }

    @Test
    public void shutdownStopsTheSubmitThreadAndLaterStepsAreNotSent() throws Exception {
        report.submitAsync(ReportSDK._00_REQUEST_PERMISSION);
        // Waiting for the first post keeps shutdown from racing the first send.
        assertNotNull(StandInServer.await("/clientlog", 20000));

        report.shutdown();
        // This is checked without waiting, so shutdown must return only after the submit thread
        // has ended.
        assertTrue(submitThreads().isEmpty());
        report.submitAsync(ReportSDK._01_UNITY_INIT_OK);
        // One second gives any remaining thread time to post the later step, which must not
        // appear.
        Thread.sleep(1000);
        assertEquals(Arrays.asList("00_REQUEST_PERMISSION"), steps(StandInServer.requests("/clientlog")));
    }

    @Test
    public void shutdownRightAfterInitEndsTheSubmitThread() throws Exception {
        // Ends the thread from startGame, so the count below sees only what the restart leaves.
        report.shutdown();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // init followed at once by shutdown on another thread; the join and isAlive check show
        // neither call blocks for 10 seconds.
        Thread restart = new Thread(() -> {
            report.init(game);
            report.shutdown();
        });
        restart.start();
        restart.join(10000);
        assertFalse(restart.isAlive());
        assertTrue(submitThreads().isEmpty());
    }
}
