package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drabetro.ioe.global.GameActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import valneren.kvmba.com.valneren.ReportSDK;

/**
 * The README's start command, standing in for the device and the Unity host: under Robolectric it
 * starts the app and its launcher activity, keeps them running a few seconds while the stand-in
 * server answers, and prints what came back (the "Game" and "BCore" log lines and the requests the
 * stand-in server received). Run by {@code mvn -B test -Dtest=AppMain -Dsurefire.failIfNoSpecifiedTests=false};
 * the test runs leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMain {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // The host reports its own loading step, as Unity does once its engine is up.
        ReportSDK.getInstance().submitAsync(ReportSDK._01_UNITY_INIT_OK);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        game.pause().stop().destroy();

        System.out.println("---- log (Game, BCore)");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("Game") || item.tag.equals("BCore")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        System.out.println("---- requests the stand-in server received");
        for (Recorded request : StandInServer.requests()) {
            System.out.println(request);
        }
    }
}
