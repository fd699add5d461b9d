package com.elvano.bcore.module.ad;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * An install on a device whose browser opened an invite link first. AppsFlyer asks its deep-link
 * service on the first launch of a process only, so each install is a test class (a JVM) of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AdvertModuleTest.InstalledApp.class)
public class InvitedInstallTest {

    @Test
    public void theFirstLaunchGivesTheGameOneDeeplinkSpreadWithTheLinksIds() throws Exception {
        StandInServer.start();
        StandInServer.clear();
        AdvertModuleTest.openInviteLink("i1", "r1", "s1");
        AdvertModuleTest.startGame();
        List<String> results = AdvertModuleTest.awaitGameResults(1);
        assertEquals(results.toString(), 1, results.size());
        // Each result line is "deeplinkSpread: " followed by a JSON object, so the prefix is cut
        // off before parsing.
        JSONObject result = new JSONObject(results.get(0).substring("deeplinkSpread: ".length()));
        assertEquals(1, result.getInt("code"));
        JSONObject data = result.getJSONObject("data");
        assertEquals("i1", data.getString("inviteId"));
        assertEquals("r1", data.getString("roleId"));
        assertEquals("s1", data.getString("serverId"));
        assertEquals("0", data.getString("thirdDeviceId"));

        // once per install: a later link and start give the game nothing more
        AdvertModuleTest.openInviteLink("i2", "r2", "s2");
        AdvertModuleTest.startGame();
        // Three seconds give a second callback time to arrive, so a count of 1 afterwards means
        // none came.
        AdvertModuleTest.runFor(3000);
        assertEquals(1, AdvertModuleTest.gameResults().size());
    }
}
