/*
 * Tests for incoming calls that reuse CallsTest's helpers. They cover the ringing screen,
 * accepting, rejecting, unanswered and GSM-blocked invites, and blocking callers from unknown
 * sources. Each result is checked through events, tones, screens and the calls table.
 */
package com.vc;

import android.support.v4.app.Fragment;

import com.vc.data.enums.ConferenceType;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.CallActivity;
import com.vc.gui.fragments.ReceiveCallFragment;
import com.vc.intent.EventMissedCallUpdated;
import com.vc.jnilib.server.RemotePeer;
import com.vc.videochat.R;

import org.junit.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import static com.vc.CallsTest.*;
import static org.junit.Assert.*;

public class IncomingCallsTest extends SdkTestBase {

    @After
    public void dropAppFragment() { ReflectionHelpers.setField(sdk, "receiveCallFragment", null); }

    @Test
    public void callRingsAndAcceptedOneIsStoredAsIncoming() {
        startAndLogin();
        server.peer("bob").call("alice", false);
        idle();
        assertTrue(events.has("invite bob Bob"));
        assertEquals(R.raw.tc_ring, tone().getResId());
        ActivityController<CallActivity> c = screen();
        assertTrue(shown(c.get()) instanceof ReceiveCallFragment);
        assertEquals("Bob", text(c.get(), R.id.receive_call_peer));
        assertTrue(sdk.acceptCall(true));
        idle();
        assertTrue(events.has("start"));
        server.peer("bob").hangUp();
        idle();
        assertTrue(events.has("end"));
        assertTrue(c.get().isFinishing());
        assertEquals(1, calls("INCOMING"));
        // After the screen is destroyed, a second invite cannot be accepted through
        // sdk.acceptCall.
        c.destroy();
        server.peer("bob").call("alice", false);
        idle();
        assertFalse(sdk.acceptCall(true));
    }

    @Test
    public void rejectedCallIsStoredAsMissed() {
        startAndLogin();
        Fragment own = new Fragment();
        sdk.setReceiveCallFragment(own);
        server.peer("bob").call("alice", false);
        idle();
        CallActivity a = screen().get();
        assertSame(own, shown(a));
        // Rejecting stores a missed row, posts a notification and leaves a sticky event that names
        // the caller.
        assertTrue(sdk.acceptCall(false));
        idle();
        assertTrue(a.isFinishing());
        assertEquals(1, calls("MISSED"));
        assertEquals(1, notes());
        assertEquals("bob", EventBus.getDefault().getStickyEvent(EventMissedCallUpdated.class).getMissedCallFrom());
    }

    @Test
    public void invitationRejectedWhenUnansweredDuringGsmOrFromUnknown() {
        startAndLogin();
        RemotePeer bob = server.peer("bob");
        bob.call("alice", false);
        // The invite still rings after 60 units and is dropped as missed after 61.
        idleFor(60);
        assertTrue(cm().isReceiveCall());
        idleFor(1);
        assertEquals(1, calls("MISSED"));
        // During a GSM call, the invite is missed at once without waiting.
        gsm(true);
        bob.call("alice", false);
        idle();
        assertEquals(2, calls("MISSED"));

        // With blocking on, carol's direct call is refused and is not counted as missed.
        new PreferencesManager(context).putBlockUnknownSourceCall(true);
        RemotePeer carol = server.addAccount("carol", "x", "Carol");
        carol.call("alice", false);
        idle();
        assertFalse(carol.getAnswer());
        assertEquals(2, calls("MISSED"));
        // A conference invite from the same caller still arrives as a group call and can be
        // accepted, but it is stored neither as incoming nor as missed.
        carol.inviteToConference("alice", ConferenceType.SYMMETRIC.toInt());
        idle();
        assertTrue(cm().isGroupCall());
        assertTrue(cm().acceptCall());
        idle();
        carol.hangUp();
        idle();
        assertTrue(cm().isIdle());
        assertEquals(0, calls("INCOMING"));
    }
}
