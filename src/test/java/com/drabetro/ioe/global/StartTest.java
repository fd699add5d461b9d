/*
 * Robolectric tests that start GameActivity and read the "BCore" log to check when the core module
 * manager runs the config module's steps, and that calls routed to config stop once it is
 * forbidden.
 */
package com.drabetro.ioe.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvano.bcore.base.BCoreModuleManager;
import com.mellerel.openapi.MelleRel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Messages come back in logging order, so indexOf finds each step's first occurrence.
     */
    private static List<String> coreLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BCore")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void startAttachesCreatesAndInitsEachModuleThenPassesTheLifecycle() {
        // Driving the activity through pause, stop and destroy puts every lifecycle step in the
        // log before it is read.
        Robolectric.buildActivity(GameActivity.class).setup().pause().stop().destroy();
        List<String> log = coreLog();
        // The expected messages must match exactly, including their trailing spaces.
        int attach = log.indexOf("config attachBaseContext ");
        int create = log.indexOf("config appOnCreate ");
        int init = log.indexOf("config: init");
        assertTrue(log.toString(), attach >= 0 && attach < create && create < init);
        for (String step : new String[]{" onStart ", " onResume ", " onPause ", " onStop ", " onDestroy "}) {
            assertTrue(step, log.indexOf("config" + step) > init);
        }
    }

    @Test
    public void moduleCallsReachConfigUntilItIsForbidden() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        assertEquals("1001", MelleRel.invokeString("config", "getValue", Collections.singletonMap("key", "yz_game_id")));

        // Forbidding config makes the manager's invoke return null for the same call that answered
        // before.
        BCoreModuleManager.getInstance().setModuleForbid("config");
        assertNull(BCoreModuleManager.getInstance().invoke("config", "getValue", Collections.singletonMap("key", "yz_game_id")));
        game.pause().stop().destroy();
    }
}
