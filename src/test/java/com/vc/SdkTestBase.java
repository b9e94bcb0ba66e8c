/*
 * Gives each Robolectric test a fresh environment. It clears App's static managers and hosts,
 * sticky EventBus events and the phone state, resets the server and registers the accounts alice
 * and bob. It also grants the record-audio permission and attaches a Recorder that turns every
 * callback into a line of text. Engine events are posted to the main looper, so tests call idle()
 * or idleFor() to run them before they assert.
 */
package com.vc;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.vc.app.App;
import com.vc.data.enums.tUserPresStatus;
import com.vc.interfaces.TrueConfListener;
import com.vc.jnilib.server.StandInServer;
import com.vc.listeners.PhoneStateChangeHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each test with a new server, fresh managers and a listener that records every event.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * The sdk is a singleton shared by all tests, so setUp and tearDown must undo whatever a test
     * leaves behind on it.
     */
    protected final TrueConfSDK sdk = TrueConfSDK.getInstance();
    protected final Recorder events = new Recorder();
    protected Application context;
    protected StandInServer server;

    @Before
    public void setUpSdk() throws Exception {
        // Reflection nulls App's private static managers field, so managers built in an earlier
        // test are not carried over. The null target works because the field is static.
        Field managers = App.class.getDeclaredField("managers");
        managers.setAccessible(true);
        managers.set(null, null);
        App.setHosts(null);
        EventBus.getDefault().removeAllStickyEvents();
        PhoneStateChangeHandler.getInstance().resetToIdle();
        // Tones last long enough that a looping one never ends while a test idles through timeouts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000000, 0));
        // The reset comes before getInstance, so the accounts below are added to the same server
        // instance that this test uses.
        StandInServer.reset();
        server = StandInServer.getInstance();
        server.addAccount("alice", "secret", "Alice");
        server.addAccount("bob", "pass", "Bob");
        context = RuntimeEnvironment.getApplication();
        // Robolectric treats permissions as denied until they are granted, so the microphone
        // permission is granted here.
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The listener is attached last, after every reset, so the log holds only this test's
        // events.
        sdk.addTrueconfListener(events);
    }

    @After
    public void tearDownSdk() {
        // Stopping is skipped when a test has already stopped the client or never started it.
        if (sdk.isClientStarted()) sdk.stop();
        // The singleton sdk would otherwise go on calling this test's Recorder in later tests.
        sdk.removeTrueconfListener(events);
    }

    protected void idle() {
        // Runs only the tasks already due on the main looper, such as posted engine callbacks,
        // without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(int seconds) {
        // Also moves the looper clock forward, so delayed tasks such as timeouts that fall due
        // within the given seconds run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected void startAndLogin() {
        sdk.start(context, server.address(), true);
        idle();
        sdk.loginAs("alice", "secret", false, false);
        idle();
        // The start and login events are cleared, so tests see only what happens after login.
        events.clear();
    }

    /**
     * Implements several callback interfaces at once and writes each callback as one line of
     * space-separated text. For example, onServerStatus(true, "host", 4307) becomes "server true
     * host 4307", and onLogin(false, "x") becomes "login false x".
     */
    public static class Recorder implements TrueConfListener.LoginEventsCallback, TrueConfListener.ConferenceEventsCallback,
            TrueConfListener.UserStatusEventsCallback, TrueConfListener.ChatEventsCallback,
            TrueConfListener.ServerStatusEventsCallback {
        /**
         * Public, so that tests can compare the whole ordered list and not only check membership.
         */
        public final List<String> log = new ArrayList<>();

        public void clear() {
            log.clear();
        }

        public boolean has(String event) {
            return log.contains(event);
        }

        @Override
        public void onLogin(boolean success, String error_message) {
            log.add("login " + success + " " + error_message);
        }

        @Override
        public void onLogout() {
            log.add("logout");
        }

        @Override
        public void onConferenceStart() {
            log.add("start");
        }

        @Override
        public void onConferenceEnd() {
            log.add("end");
        }

        @Override
        public void onInvite(String from_peer_id, String from_alias) {
            log.add("invite " + from_peer_id + " " + from_alias);
        }

        @Override
        public void onAccept(String from_peer_id, String from_alias) {
            log.add("accept " + from_peer_id + " " + from_alias);
        }

        @Override
        public void onReject(String from_peer_id, String from_alias) {
            log.add("reject " + from_peer_id + " " + from_alias);
        }

        @Override
        public void onRejectTimeout(String from_peer_id, String from_alias) {
            log.add("timeout " + from_peer_id + " " + from_alias);
        }

        @Override
        public void onRecordRequest(String from_peer_id, String from_alias) {
            log.add("record " + from_peer_id + " " + from_alias);
        }

        @Override
        public void onUserStatusUpdate(String peer_id, tUserPresStatus status) {
            log.add("status " + peer_id + " " + status);
        }

        @Override
        public void onChatMessageReceived(String from_peer_id, String from_alias, String chat_message, String conference_id) {
            log.add("chat " + from_peer_id + " " + from_alias + " " + chat_message + " " + conference_id);
        }

        @Override
        public void onServerStateChanged() {
            log.add("state");
        }

        @Override
        public void onServerStatus(boolean connected, String host, int port) {
            log.add("server " + connected + " " + host + " " + port);
        }
    }
}
