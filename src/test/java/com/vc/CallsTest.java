/*
 * Robolectric tests for outgoing calls made through the sdk facade. Each test logs in, places
 * calls and drives the remote peer through the test server. It advances queued work with idle or
 * idleFor, then checks the event log, the current tone, the CallActivity screen, notifications and
 * the calls table. The static helpers are also used by IncomingCallsTest.
 */
package com.vc;

import android.app.NotificationManager;
import android.content.*;
import android.database.DatabaseUtils;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.*;

import com.vc.app.App;
import com.vc.data.enums.ConferenceType;
import com.vc.data.struct.AudioTask;
import com.vc.gui.activities.CallActivity;
import com.vc.gui.fragments.PlaceCallFragment;
import com.vc.hwlib.audio.AudioTaskManager;
import com.vc.model.ConferenceManager;
import com.vc.jnilib.server.RemotePeer;
import com.vc.videochat.R;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CallsTest extends SdkTestBase {

    /**
     * The custom fragment and button set on sdk are cleared by reflection so that they do not
     * carry into the next test.
     */
    @After
    public void drop() {
        ReflectionHelpers.setField(sdk, "placeCallFragment", null);
        ReflectionHelpers.setField(sdk, "customButton", null);
    }

    static ConferenceManager cm() { return (ConferenceManager) App.getManagers().getAppLogic().getConferenceManager(); }
    static AudioTask tone() { return ((AudioTaskManager) App.getManagers().getHardware().getAudio()).getCurrentTask(); }
    /**
     * Each call removes one started intent, so screen() must be called once for each activity
     * start, or a later one will see the wrong intent.
     */
    static Intent next() { return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }
    static ActivityController<CallActivity> screen() { return Robolectric.buildActivity(CallActivity.class, next()).setup(); }
    static Fragment shown(CallActivity a) { return a.getSupportFragmentManager().findFragmentById(R.id.call_fragment_container); }
    static String text(CallActivity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static void gsm(boolean offhook) {
        // 2 and 0 are TelephonyManager's CALL_STATE_OFFHOOK and CALL_STATE_IDLE.
        shadowOf(App.getAppContext().getSystemService(TelephonyManager.class)).setCallState(offhook ? 2 : 0);
    }

    static int notes() {
        return shadowOf(App.getAppContext().getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    static int calls(String type) {
        // The type is wrapped, so calls("MISSED") counts rows of type "DEFAULT_MISSED_CALL".
        return (int) DatabaseUtils.longForQuery(App.getManagers().getData().getCallDbManager().getReadableDatabase(),
                "select count(*) from calls where type = ?", new String[]{"DEFAULT_" + type + "_CALL"});
    }

    @Test
    public void callShowsScreenAndHangupStoresOutgoingCall() {
        startAndLogin();
        Fragment own = new Fragment();
        Button button = new Button(context);
        sdk.setPlaceCallFragment(own);
        sdk.addCustomButton(button);
        sdk.callTo("bob");
        // The waiting tone plays as soon as callTo returns, before any screen is built.
        assertEquals(R.raw.tc_wait, tone().getResId());
        CallActivity a = screen().get();
        // The app's own fragment and button replace the default call screen parts.
        assertSame(own, shown(a));
        assertSame(a.findViewById(R.id.custom_button_container), button.getParent());
        server.peer("bob").accept();
        idle();
        // accept must come before start, and they must be the first two events.
        assertEquals("[accept bob Bob, start]", events.log.subList(0, 2).toString());
        assertTrue(sdk.isInConference());
        assertTrue(sdk.hangup());
        idle();
        assertTrue(events.has("end"));
        assertTrue(a.isFinishing());
        assertEquals(1, calls("OUTGOING"));
    }

    /**
     * Four attempts are made in turn: a cancel on screen, a remote reject, a remote ring-out and a
     * local time limit. All four end up as outgoing rows.
     */
    @Test
    public void cancelRejectRingOutAndSilenceEndCall() {
        startAndLogin();
        RemotePeer bob = server.peer("bob");
        sdk.callTo("bob");
        CallActivity a = screen().get();
        assertTrue(shown(a) instanceof PlaceCallFragment);
        assertEquals("Bob", text(a, R.id.place_call_peer));
        a.findViewById(R.id.place_call_cancel).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertNull(tone());

        sdk.callTo("bob");
        bob.reject();
        idle();
        assertTrue(events.has("reject bob Bob"));
        assertEquals(R.raw.tc_busy, tone().getResId());
        // After a reject, the busy tone is set to play three times.
        assertEquals(3, tone().getTimes());

        sdk.callTo("bob");
        bob.letRingOut();
        idle();
        assertTrue(events.has("timeout bob Bob"));
        assertTrue(cm().isIdle());

        sdk.callTo("bob");
        // The call is still being placed after 99 units and is dropped after 100, which leaves one
        // notification.
        idleFor(99);
        assertTrue(cm().isPlaceCall());
        idleFor(1);
        assertTrue(cm().isIdle());
        assertEquals(1, notes());
        assertEquals(4, calls("OUTGOING"));
    }

    @Test
    public void joinConfJoinsKnownConferenceOnly() {
        startAndLogin();
        String sid = server.createConference("bob", "Room", ConferenceType.SYMMETRIC);
        assertTrue(sdk.joinConf(sid));
        // ConferenceManager.id holds the sid without its first three characters.
        assertEquals(sid.substring(3), ConferenceManager.id);
        CallActivity a = screen().get();
        assertEquals(context.getString(R.string.joining_a_conference), text(a, R.id.call_title));
        idle();
        assertTrue(events.has("start"));
        assertEquals("Room", text(a, R.id.conference_topic));
        sdk.hangup(true);
        idle();
        assertTrue(a.isFinishing());

        // Unknown sids, and known ones while logged out, are refused without leaving idle.
        assertFalse(sdk.joinConf("nope"));
        idle();
        assertTrue(cm().isIdle());
        sdk.logout();
        idle();
        assertFalse(sdk.joinConf(sid));
        assertTrue(cm().isIdle());
        // The 50 units before logging in again do not count toward the new call's limit, so it is
        // still placing after 51 more.
        idleFor(50);
        sdk.loginAs("alice", "secret", false, false);
        server.peer("bob").hangUp();
        idle();
        sdk.callTo("bob");
        idleFor(51);
        assertTrue(cm().isPlaceCall());
    }

    /**
     * The first session starts without startAndLogin, and its call reaches bob even with
     * RECORD_AUDIO denied, so only the GSM call blocks it. After startAndLogin, a denied
     * permission shows the screen but sends no invite until the permission is granted.
     */
    @Test
    public void noCallDuringGsmOrWithoutCheckedPermission() {
        sdk.start(context, server.address(), false);
        idle();
        sdk.loginAs("alice", "secret", false, false);
        idle();
        shadowOf(context).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        gsm(true);
        sdk.callTo("bob");
        // With the phone off-hook, callTo starts no activity at all.
        assertNull(next());
        gsm(false);
        sdk.callTo("bob");
        server.peer("bob").reject();
        idle();
        assertTrue(events.has("reject bob Bob"));

        startAndLogin();
        sdk.callTo("bob");
        CallActivity a = screen().get();
        assertNull(server.peer("bob").getIncomingFrom());
        a.findViewById(R.id.place_call_cancel).performClick();
        idle();
        assertTrue(a.isFinishing());
        shadowOf(context).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        sdk.callTo("bob");
        assertEquals("alice", server.peer("bob").getIncomingFrom());
    }
}
