package com.elvano.bcore.module.ad;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** An install with no invite link opened before it (see {@link InvitedInstallTest}). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AdvertModuleTest.InstalledApp.class)
public class OrganicInstallTest {

    @Test
    public void theFirstLaunchAsksForADeferredLinkAndGivesTheGameNone() throws Exception {
        StandInServer.start();
        StandInServer.clear();
        AdvertModuleTest.startGame();
        AdvertModuleTest.runFor(3000);
        // The failure message lists every recorded request, so an unexpected extra or missing
        // lookup shows what went out instead.
        assertEquals(StandInServer.requests().toString(), 1, StandInServer.requests("/v1.0/android/").size());
        assertEquals(Collections.emptyList(), AdvertModuleTest.gameResults());
    }
}
