/*
 * Checks how the client connects, reconnects and stops through start and connectToServer. It also
 * checks that an address passed to connectToServer is trimmed and reused by a later start with no
 * address. It covers login with a wrong password and with a pre-encrypted password, and shows that
 * auto-login lasts across restarts until logout. Last, it checks that a listener registered twice
 * gets each event once and stops getting events after one removal.
 */
package com.vc;

import com.vc.app.App;
import com.vc.data.preference.PreferencesManager;
import com.vc.jnilib.server.StandInServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartLoginTest extends SdkTestBase {

    @Test
    public void startConnectsToHostsAndRestartReconnectsAndStopStops() {
        sdk.start(context, server.address(), true);
        // The connection result is delivered on the main looper, so right after start the client
        // is not yet connected.
        assertFalse(sdk.isConnectedToServer());
        idle();
        assertTrue(sdk.isClientStarted());
        assertTrue(sdk.isConnectedToServer());
        // A successful start yields exactly a server-status event with the server's host and port,
        // and then one state event.
        assertEquals("[server true " + server.address() + " " + server.port() + ", state]", events.log.toString());

        sdk.loginAs("alice", "secret", false, false);
        idle();
        // Starting again with an unreachable host while logged in ends the session first. The
        // failed status reports the server's port as the default, because no port was given.
        sdk.start(context, "other.invalid", true);
        idle();
        assertTrue(events.has("logout") && events.has("server false other.invalid " + server.port()));
        assertFalse(sdk.isConnectedToServer());

        sdk.provideCallEventObserver(action -> true);
        sdk.stop();
        assertFalse(sdk.isClientStarted());
        // Even with an observer that allows every action, a stopped client does not accept a call.
        assertFalse(sdk.acceptCall(true));
        // Once stopped, the engine reports state 0.
        assertEquals(0, App.getManagers().getAppLogic().getJniManager().GetFSMState());

        events.clear();
        sdk.start(context, server.address(), true);
        idle();
        assertEquals("[server true " + server.address() + " " + server.port() + ", state]", events.log.toString());
    }

    @Test
    public void connectToServerSavesTheTrimmedAddressForLaterStarts() {
        sdk.start(context, "other.invalid", true);
        idle();
        // The spaces around the address must be trimmed before it is used and saved.
        sdk.connectToServer("  " + server.address() + "  ");
        idle();
        assertTrue(sdk.isConnectedToServer());
        sdk.stop();

        events.clear();
        // The two-argument start has no address and connects using the one saved above.
        sdk.start(context, true);
        idle();
        assertEquals("[server true " + server.address() + " " + server.port() + ", state]", events.log.toString());
        // A Cyrillic domain is expected back in its ASCII punycode form.
        assertEquals("xn--e1afmkfd.xn--p1ai", sdk.checkServer("пример.рф"));
    }

    @Test
    public void loginChecksThePasswordAndAutoLoginIsKeptUntilLogout() {
        sdk.start(context, "other.invalid", true);
        idle();
        // Login is refused outright while the client is not connected to the server.
        assertFalse(sdk.loginAs("alice", "secret", false, false));
        sdk.connectToServer(server.address());
        idle();

        // loginAs returns true once the request is sent. The wrong password shows up only in the
        // login event, and no auto-login user is saved for a failed login.
        assertTrue(sdk.loginAs("alice", "wrong", false, true));
        idle();
        assertTrue(events.has("login false Wrong login or password"));
        assertFalse(sdk.isLoggedIn());
        assertNull(new PreferencesManager(context).getAutoLoginUser());

        // The password is passed already encrypted with the third flag set. The fourth flag asks
        // for auto-login, and the restart below shows that it takes effect.
        assertTrue(sdk.loginAs("alice", StandInServer.encrypt("secret"), true, true));
        idle();
        assertTrue(events.has("login true alice"));
        assertTrue(sdk.isLoggedIn());
        assertEquals("alice", sdk.getMyId());
        assertEquals("Alice", sdk.getMyName());

        sdk.stop();
        events.clear();
        sdk.start(context, server.address(), true);
        idle();
        // After the restart the client logs in again without a call to loginAs.
        assertTrue(events.has("login true alice"));

        assertTrue(sdk.logout());
        idle();
        // A second logout while already logged out must add no second logout event.
        sdk.logout();
        idle();
        assertEquals(1, events.log.stream().filter("logout"::equals).count());
        assertFalse(sdk.isLoggedIn());
        sdk.stop();
        events.clear();
        sdk.start(context, server.address(), true);
        idle();
        // After logout, a restart no longer logs in automatically.
        assertFalse(sdk.isLoggedIn());
    }

    @Test
    public void listenerOfSeveralKindsGetsEachEventOnceUntilRemoved() {
        // The base class already registered events, so adding it again must not double the events:
        // two arrive, not four.
        sdk.addTrueconfListener(events);
        sdk.start(context, server.address(), true);
        idle();
        assertEquals(2, events.log.size());
        // One removal is enough to detach the listener completely, even though it was added twice.
        sdk.removeTrueconfListener(events);
        sdk.loginAs("alice", "secret", false, false);
        idle();
        assertEquals(2, events.log.size());
    }
}
