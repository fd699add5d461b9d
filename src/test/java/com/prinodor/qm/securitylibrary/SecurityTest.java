/*
 * Tests Security.SendSecurityMessage against a Messenger registered with Robolectric as the bound
 * security service. That Messenger records each message's bundle and replies with the same
 * contextId, the cmd doubled, and a one-byte body. The tests check several things. One
 * SecurityServiceConnection serves several messages, and the fields arrive in the bundle. Each
 * reply reaches the callback it was sent with. A lost connection is rebound on the next send, and
 * a message sent before connecting goes out once connected. Nothing binds when the service package
 * is missing.
 */
package com.prinodor.qm.securitylibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.drabetro.ioe.global.GameActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    /**
     * Package of the service app, also used as the package of the bound component.
     */
    private static final String SERVER = "com.prinodor.qm.security_messenger_server";

    /** The security service app: keeps what it gets and answers each message with its cmd doubled. */
    private final List<Bundle> received = new ArrayList<>();
    /**
     * The handler runs on the main looper, so messages and replies move only when a test idles it.
     */
    private final Messenger server = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.add(msg.getData());
            // The reply keeps msg.what and doubles cmd, so tests can tell the replies apart: cmd 3
            // returns as 6 and cmd -1 returns as -2.
            Message reply = Message.obtain(null, msg.what);
            Bundle data = new Bundle();
            data.putInt("contextId", msg.getData().getInt("contextId"));
            data.putInt("cmd", msg.getData().getInt("cmd") * 2);
            data.putByteArray("body", new byte[]{9});
            reply.setData(data);
            try {
                // msg.replyTo is used without a check, so every message from the code under test
                // must carry a reply Messenger.
                msg.replyTo.send(reply);
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        }
    });
    private final List<ReadData> replies = new ArrayList<>();
    /**
     * Collects each ReadData reply in the order it arrives.
     */
    private final PluginCallback callback = replies::add;

    /** The game on screen, with the security service app installed or not. */
    private Activity startGame(boolean serverInstalled) {
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Installing a package that declares FloatingButtonService is what the test without the
        // service leaves out, and there nothing binds.
        if (serverInstalled) {
            PackageInfo info = new PackageInfo();
            info.packageName = SERVER;
            ServiceInfo service = new ServiceInfo();
            service.packageName = SERVER;
            service.name = SERVER + ".service.FloatingButtonService";
            info.services = new ServiceInfo[]{service};
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        ShadowApplication app = shadowOf(activity.getApplication());
        // Binding to that component hands back the server's binder, and with direct calls,
        // onServiceConnected runs inside bindService instead of being posted.
        app.setComponentNameAndServiceForBindService(new ComponentName(SERVER, SERVER + ".service.FloatingButtonService"), server.getBinder());
        app.setBindServiceCallsOnServiceConnectedDirectly(true);
        return activity;
    }

    /** The bindings made for the security service (the ad SDKs bind their own services too). */
    private static List<ServiceConnection> securityBindings(Activity activity) {
        List<ServiceConnection> bindings = new ArrayList<>();
        for (ServiceConnection each : shadowOf(activity.getApplication()).getBoundServiceConnections()) {
            if (each instanceof SecurityServiceConnection) {
                bindings.add(each);
            }
        }
        return bindings;
    }

    @Test
    public void installedServiceIsBoundOnceAndGetsEachMessageAndItsReplyReachesTheCallback() {
        Activity activity = startGame(true);

        // The first call uses the overload with cmd and name. The second has a name but no cmd,
        // and its cmd arrives as -1.
        Security.SendSecurityMessage(activity, callback, 7, 3, "login", new byte[]{1, 2});
        Security.SendSecurityMessage(activity, callback, 8, "ping", new byte[]{3});
        // A single idle delivers both messages to the handler and both replies back.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, securityBindings(activity).size());
        assertEquals(2, received.size());
        Bundle first = received.get(0);
        assertEquals(7, first.getInt("contextId"));
        assertEquals(3, first.getInt("cmd"));
        assertEquals("login", first.getString("name"));
        assertArrayEquals(new byte[]{1, 2}, first.getByteArray("body"));
        // -1 is what the overload without a cmd sends.
        assertEquals(-1, received.get(1).getInt("cmd"));
        assertEquals("ping", received.get(1).getString("name"));

        assertEquals(2, replies.size());
        assertEquals(7, replies.get(0).getContextId());
        assertEquals(6, replies.get(0).getCommand());
        assertArrayEquals(new byte[]{9}, replies.get(0).Buffer);
        assertEquals(-2, replies.get(1).getCommand());

        // the service goes away: the next message binds again before it is sent
        securityBindings(activity).get(0).onServiceDisconnected(null);
        // The overload with a cmd but no name sends an empty string as the name.
        Security.SendSecurityMessage(activity, callback, 9, 4, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // A second SecurityServiceConnection is recorded, so the send after the disconnect made a
        // new binding.
        assertEquals(2, securityBindings(activity).size());
        assertEquals("", received.get(2).getString("name"));
        securityBindings(activity).get(0).onServiceDisconnected(null);
    }

    @Test
    public void aMessageSentBeforeTheServiceConnectsGoesOutOnConnectAndEachReplyReachesItsSender() {
        Activity activity = startGame(true);
        // With direct calls off, onServiceConnected is posted to the main looper, so the first
        // send happens before the service is connected.
        shadowOf(activity.getApplication()).setBindServiceCallsOnServiceConnectedDirectly(false);

        Security.SendSecurityMessage(activity, callback, 7, 3, "login", new byte[]{1});
        shadowOf(Looper.getMainLooper()).idle();
        // One message arriving after the idle shows the early message was held until connect and
        // then sent, not dropped.
        assertEquals(1, received.size());
        assertEquals("login", received.get(0).getString("name"));

        List<ReadData> other = new ArrayList<>();
        // A second sender with its own callback. Cmd 10 arrives only in other and cmd 6 only in
        // replies, so each reply reaches its own sender.
        Security.SendSecurityMessage(activity, other::add, 8, 5, "ping", new byte[]{2});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, replies.size());
        assertEquals(6, replies.get(0).getCommand());
        assertEquals(1, other.size());
        assertEquals(10, other.get(0).getCommand());
        securityBindings(activity).get(0).onServiceDisconnected(null);
    }

    @Test
    public void withoutTheServiceNothingBindsAndNothingIsSent() {
        Activity activity = startGame(false);

        // The overload without a name; since no package declares the service, no
        // SecurityServiceConnection is bound and the handler never runs.
        Security.SendSecurityMessage(activity, callback, 7, 3, new byte[]{1});
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(securityBindings(activity).isEmpty());
        assertTrue(received.isEmpty());
        assertTrue(replies.isEmpty());
    }
}
