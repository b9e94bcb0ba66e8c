/*
 * Tests for chat and recording requests, where alice talks with bob and sometimes carol. login
 * creates bob's conference before alice logs in, and only puts alice into it when asked.
 */
package com.vc;

import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.VideoRecordingType;
import com.vc.data.preference.PreferencesManager;
import com.vc.jnilib.server.RemotePeer;

import org.junit.Test;

import static org.junit.Assert.*;

public class ChatRecordingTest extends SdkTestBase {
    private RemotePeer bob;
    private String sid;

    private void login(boolean inConference) {
        sid = server.createConference("bob", "", ConferenceType.SYMMETRIC);
        startAndLogin();
        bob = server.peer("bob");
        if (inConference) server.peer("alice").join(sid);
    }

    @Test
    public void sendGoesToThePeerOrGroup() {
        login(false);
        RemotePeer carol = server.addAccount("carol", "", "");
        assertTrue(sdk.sendChatMessage("bob", "hi"));
        // A blank recipient such as " " is refused.
        assertFalse(sdk.sendChatMessage(" ", "x"));
        assertEquals("hi", bob.getMessages().get(0).getText());
        assertTrue(carol.getMessages().isEmpty());
        carol.join(sid);
        server.peer("alice").join(sid);
        // An empty recipient sends to the group once alice is in the conference, and the message
        // is addressed to the sid.
        assertTrue(sdk.sendChatMessage("", "all"));
        assertEquals(sid, carol.getMessages().get(0).getToPeerId());
    }

    @Test
    public void peerMessagesReachListeners() {
        login(true);
        bob.sendChat("alice", "hi");
        bob.sendGroupChat("yo");
        idle();
        // A private message logs the recipient alice, and a group message logs the sid.
        assertEquals("[chat bob Bob hi alice, chat bob Bob yo " + sid + "]", events.log.toString());
    }

    @Test
    public void recordRequestFollowsPreference() {
        login(false);
        bob.askToRecord();
        idle();
        assertEquals("[record bob Bob]", events.log.toString());
        sdk.acceptRecord(true, "bob");
        assertTrue(bob.getRecordAnswer());
        // An explicit answer is passed straight to bob, whatever it was before.
        sdk.acceptRecord(false, "bob");
        assertFalse(bob.getRecordAnswer());
        PreferencesManager pm = new PreferencesManager(context);
        // Once the preference is ACCEPT or REJECT, requests are answered automatically and raise
        // no new record event, so the log keeps only the first one.
        pm.putAllowVideoRecordingType(VideoRecordingType.ACCEPT);
        bob.askToRecord();
        idle();
        assertTrue(bob.getRecordAnswer());
        pm.putAllowVideoRecordingType(VideoRecordingType.REJECT);
        bob.askToRecord();
        idle();
        assertFalse(bob.getRecordAnswer());
        assertEquals(1, events.log.size());
    }
}
