/*
 * Tests for links that ExternalSchemeHelperService acts on. The links are built by
 * scheduleLoginAs, parseProtocolLink or generateIntent. The checks cover forced and temporary
 * logins, calls and conference joins, delays, automatic close and links that cannot be carried
 * out.
 */
package com.vc;

import android.content.Intent;

import com.vc.data.enums.ConferenceType;
import com.vc.data.preference.PreferencesManager;
import com.vc.jnilib.server.RemotePeer;
import com.vc.jnilib.server.StandInServer;
import com.vc.service.ExternalSchemeHelperService;
import com.vc.utils.LibUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LinksTest extends SdkTestBase {

    /**
     * The service is created, given one start command (flags 0, start id 1) and allowed to finish
     * its queued work.
     */
    private ExternalSchemeHelperService run(Intent intent) {
        ExternalSchemeHelperService s = Robolectric.buildService(ExternalSchemeHelperService.class, intent).create().startCommand(0, 1).get();
        idle();
        return s;
    }

    @Test
    public void scheduledLoginForcesOutOtherUserCallsAndAutoCloses() {
        RemotePeer carol = server.addAccount("carol", "c", "Carol");
        startAndLogin();
        // The forced login logs alice out and logs bob in, then calls carol. With autoclose on,
        // the service stops itself only once that call ends.
        sdk.scheduleLoginAs("bob", StandInServer.encrypt("pass"), true, "carol", true, false, true, "example.org", null, false);
        ExternalSchemeHelperService s = run(shadowOf(context).getNextStartedService());
        assertEquals("[logout, login true bob]", events.log.subList(0, 2).toString());
        assertEquals("bob", carol.getIncomingFrom());
        carol.accept();
        idle();
        assertFalse(shadowOf(s).isStoppedBySelf());
        carol.hangUp();
        idle();
        assertTrue(events.has("end") && shadowOf(s).isStoppedBySelf());
        assertFalse(sdk.isLoggedIn());
        // The kept automatic login is bob's login joined with the domain.
        assertEquals("bob@example.org", new PreferencesManager(context).getAutoLoginUser());
    }

    @Test
    public void protocolLinkConnectsLogsInTemporarilyAndJoinsConference() {
        sdk.start(context, true);
        idle();
        String sid = server.createConference("bob", "Room", ConferenceType.SYMMETRIC);
        // With temp=1 no automatic login is kept, and alice stays logged in after the conference
        // ends.
        sdk.parseProtocolLink("any:login=alice&password=secret&h=" + server.address() + "&to=" + sid + "&public=1&temp=1");
        assertTrue(shadowOf(run(shadowOf(context).getNextStartedService())).isStoppedBySelf());
        assertTrue(server.conference(sid).getMembers().contains("alice"));
        assertTrue(events.has("start"));
        assertNull(new PreferencesManager(context).getAutoLoginUser());
        server.peer("bob").hangUp();
        idle();
        assertTrue(events.has("end") && sdk.isLoggedIn());
    }

    @Test
    public void linkWithoutLoginCallsAsCurrentUserAfterTheDelay() {
        startAndLogin();
        // An empty login with force=1 calls as the current user without logging out, and the call
        // starts only after idleFor(3).
        run(ExternalSchemeHelperService.generateIntent(context, "any:login=&to=bob&force=1", 3000));
        assertNull(server.peer("bob").getIncomingFrom());
        idleFor(3);
        assertEquals("alice", server.peer("bob").getIncomingFrom());
        assertTrue(sdk.isLoggedIn());
        assertFalse(events.has("logout"));
    }

    @Test
    public void linkWaitsForTheAutomaticLoginAndAnUnreachableLinkEnds() {
        RemotePeer carol = server.addAccount("carol", "c", "Carol");
        sdk.start(context, server.address(), true);
        idle();
        sdk.loginAs("alice", "secret", false, true);
        idle();
        // Alice is already logged in, so a link without a login calls bob as alice and then stops.
        ExternalSchemeHelperService s = run(ExternalSchemeHelperService.generateIntent(context, "vc:h=" + server.address() + "&to=bob", 0));
        assertEquals("alice", server.peer("bob").getIncomingFrom());
        assertTrue(shadowOf(s).isStoppedBySelf());

        sdk.hangup();
        // A host that cannot be reached ends the service. Later reconnects leave alice logged in
        // and carol never called.
        s = run(ExternalSchemeHelperService.generateIntent(context, "vc:h=nowhere.invalid&login=bob&password=pass&to=carol", 0));
        assertTrue(shadowOf(s).isStoppedBySelf());
        sdk.connectToServer(server.address());
        idle();
        assertEquals("alice", sdk.getMyId());
        assertNull(carol.getIncomingFrom());

        LibUtils.getInstance().logOut(true);
        idle();
        // With nobody logged in, both links stop at once, and logging in later does not carry out
        // the dropped call.
        for (String link : new String[] {"vc:", "vc:to=carol"}) {
            assertTrue(shadowOf(run(ExternalSchemeHelperService.generateIntent(context, link, 0))).isStoppedBySelf());
        }
        sdk.loginAs("bob", "pass", false, false);
        idle();
        assertNull(carol.getIncomingFrom());
    }
}
