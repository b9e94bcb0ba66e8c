/*
 * Tests for the conference manager: which types and limits the server allows, creating
 * conferences, entry and role requests, state flags pushed to the server, joining through an
 * owner, and ringing. The onEvent methods are EventBus subscribers that fill posted, and they are
 * registered only around one idle() call.
 */
package com.vc;

import android.app.UiModeManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;

import com.vc.app.App;
import com.vc.data.ConferenceProperties;
import com.vc.data.enums.*;
import com.vc.hwlib.audio.AudioTaskManager;
import com.vc.intent.*;
import com.vc.interfaces.IConferenceManager;
import com.vc.videochat.R;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.util.*;

import de.greenrobot.event.EventBus;

import static com.vc.data.enums.ConferenceType.*;
import static android.content.res.Configuration.UI_MODE_TYPE_TELEVISION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GroupConferenceTest extends SdkTestBase {
    private final List<String> posted = new ArrayList<>();
    private IConferenceManager cm;

    /**
     * Records the peer that asks to enter.
     */
    public void onEvent(EventConferenceEntryRequest e) { posted.add(e.getPeerId()); }

    /**
     * Records only the requested role.
     */
    public void onEvent(EventConferenceChangeRoleRequest e) { posted.add("" + e.getRole()); }

    /**
     * Records the peer and the offered role, with no space between them.
     */
    public void onEvent(EventConferenceRoleOffer e) { posted.add(e.getPeerId() + e.getRole()); }

    private void login() {
        startAndLogin();
        cm = App.getManagers().getAppLogic().getConferenceManager();
    }

    /**
     * The type and topic must be set before createConference, which must accept the call. idle
     * then lets the server reply.
     */
    private void create(ConferenceType type, String topic, String... peers) {
        cm.setCurrentConferenceType(type);
        cm.setConferenceTopic(topic);
        assertTrue(cm.createConference(context, true, Arrays.asList(peers), ""));
        idle();
    }

    @Test
    public void settingsFollowTheServer() {
        // ASYMMETRIC is dropped from the settings because its peer limit is 0. SYMMETRIC keeps 36
        // users and 36 speakers. ROLE gets 50 users, and setRolePublic(3) gives it 3 speakers.
        server.setConferenceTypes(SYMMETRIC, ASYMMETRIC, ROLE);
        server.setPeerLimit(ASYMMETRIC, 0);
        server.setPeerLimit(ROLE, 50);
        server.setRolePublic(3);
        login();
        String s = "";
        for (ConferenceProperties p : cm.getConferenceSettings()) s += p.type + " " + p.usersLimit + " " + p.speakersLimit + ",";
        assertEquals("SYMMETRIC 36 36,ROLE 50 3,", s);
        cm.setCurrentConferenceType(ROLE);
        assertEquals(3, cm.getCurrentConferenceSettings().speakersLimit);
        // P2P is not in the server list, so its settings report a users limit of 0.
        cm.setCurrentConferenceType(P2P);
        assertEquals(0, cm.getCurrentConferenceSettings().usersLimit);
        assertTrue(cm.canEnterByConferenceId());
    }

    @Test
    public void createStartsOrShowsTheError() {
        server.setConferenceTypes(SYMMETRIC);
        login();
        // A type the server refuses shows a toast, logs only end and leaves the manager idle.
        create(ROLE, "x");
        assertEquals("The server does not allow this conference type", ShadowToast.getTextOfLatestToast());
        assertEquals("[end]", events.log.toString());
        assertTrue(cm.isIdle());
        create(SYMMETRIC, "Team", "bob");
        assertEquals("alice", server.peer("bob").getIncomingFrom());
        assertEquals("Conference starts", shadowOf(context).getNextStartedActivity().getStringExtra("extra_conference_join_or_create"));
        assertTrue(events.has("start"));
        assertEquals("Team", cm.getConferenceTopic());
        assertTrue(cm.isConferenceOwner());
        assertEquals(SYMMETRIC, cm.getCurrentJniConferenceType());
        // The group chat takes the topic as its name.
        assertEquals("Team", cm.getGroupChatName());
        cm.finishCall();
        idle();
        // In television mode, an empty topic gives a generated chat name, and the call intent
        // marks the camera as unavailable.
        shadowOf(context.getSystemService(UiModeManager.class)).setCurrentModeType(UI_MODE_TYPE_TELEVISION);
        create(SYMMETRIC, "");
        assertTrue(cm.getGroupChatName().startsWith("Conference of Alice, "));
        Intent i = shadowOf(context).getNextStartedActivity();
        assertEquals(CallState.CONFERENCE, i.getSerializableExtra(CustomIntent.CALL_TYPE_EXTRA));
        assertFalse(i.getBooleanExtra(CustomIntent.IS_CAMERA_AVAILABLE_TYPE_EXTRA, true));
    }

    @Test
    public void entryRoleRequestsAndStates() {
        login();
        create(ROLE, "");
        String sid = server.peer("alice").getConference();
        // With automatic entry still on, bob's request admits him straight away.
        server.peer("bob").askToEnter(sid);
        idle();
        assertEquals("[alice, bob]", server.conference(sid).getMembers().toString());
        cm.switchChatShowing(ChatState.IDLE);
        // ChatState.IDLE is sent to the server as 0.
        assertEquals(0, server.getConferenceStates().chatState);
        cm.setAutomaticEntryToConference(false);
        assertFalse(server.getConferenceStates().automaticEntry);
        cm.setPublicConference(false);
        assertFalse(server.getConferenceStates().isPublic);
        cm.setShowUserGridState(true);
        assertTrue(server.getConferenceStates().showUserGrid);
        cm.setShowAddUserList(true);
        assertTrue(server.getConferenceStates().showAddUserList);
        // These requests are made after automatic entry was turned off, and carol's request shows
        // up as an entry-request event.
        server.addAccount("carol", "", "").askToEnter(sid);
        server.peer("bob").requestRole(ParticipantRole.SPEAKER);
        server.peer("bob").offerRole(ParticipantRole.LISTENER);
        EventBus.getDefault().register(this);
        idle();
        EventBus.getDefault().unregister(this);
        assertEquals("[carol, SPEAKER, bobLISTENER]", posted.toString());
    }

    @Test
    public void joinAsksTheOwner() {
        login();
        cm.joinConference(context, "bob");
        // Joining a peer that has no conference shows a toast and stays idle.
        assertEquals("This conference cannot be joined", ShadowToast.getTextOfLatestToast());
        assertTrue(cm.isIdle());
        server.createConference("bob", "", SYMMETRIC);
        cm.joinConference(context, "bob");
        server.peer("bob").reject();
        idle();
        assertTrue(cm.isIdle());
        // Events are cleared so that only the accepted join is checked.
        events.clear();
        cm.joinConference(context, "bob");
        server.peer("bob").accept();
        idle();
        assertEquals("[start]", events.log.toString());
    }

    @Test
    public void ringingVibratesInVibrateMode() {
        login();
        AudioTaskManager audio = (AudioTaskManager) App.getManagers().getHardware().getAudio();
        Vibrator v = context.getSystemService(Vibrator.class);
        cm.startRinging();
        assertEquals(R.raw.tc_ring, audio.getCurrentTask().getResId());
        assertFalse(shadowOf(v).isVibrating());
        // Vibration starts only when the ringer is in vibrate mode, and stopRinging ends both
        // vibration and the ring tone.
        context.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        cm.startRinging();
        assertTrue(shadowOf(v).isVibrating());
        cm.stopRinging();
        assertFalse(shadowOf(v).isVibrating());
        assertNull(audio.getCurrentTask());
    }
}
