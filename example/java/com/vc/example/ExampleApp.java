/*
 * Runs one SDK session under Robolectric, start to stop. It registers an account on StandInServer,
 * starts the SDK against that server's address and logs in. It then prints the identity the SDK
 * reports, logs out and stops. Printer receives the server-status and login callbacks, and idle()
 * runs the queued main-looper work after each step.
 */
package com.vc.example;

import android.content.Context;
import android.os.Looper;

import com.vc.TrueConfSDK;
import com.vc.interfaces.TrueConfListener;
import com.vc.jnilib.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app's part, run under Robolectric against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() {
        StandInServer server = StandInServer.getInstance();
        server.addAccount("alice", "secret", "Alice Example");
        Context context = RuntimeEnvironment.getApplication();
        TrueConfSDK sdk = TrueConfSDK.getInstance();

        sdk.start(context, server.address(), true);
        sdk.addTrueconfListener(new Printer());
        // Drains the main looper so that anything start posted to the main thread, such as
        // listener callbacks, has run before login is attempted.
        idle();
        sdk.loginAs("alice", "secret", false, false);
        idle();
        System.out.println("isLoggedIn: " + sdk.isLoggedIn());
        System.out.println("getMyId: " + sdk.getMyId());
        System.out.println("getMyName: " + sdk.getMyName());
        sdk.logout();
        idle();
        sdk.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Prints each server-status and login callback to standard output, so the order of events in a
     * run can be read from the output.
     */
    private static class Printer implements TrueConfListener.ServerStatusEventsCallback, TrueConfListener.LoginEventsCallback {
        @Override
        public void onServerStateChanged() {
            System.out.println("onServerStateChanged");
        }

        @Override
        public void onServerStatus(boolean connected, String host, int port) {
            System.out.println("onServerStatus: " + connected + " " + host + ":" + port);
        }

        @Override
        public void onLogin(boolean success, String error_message) {
            System.out.println("onLogin: " + success + " " + error_message);
        }

        @Override
        public void onLogout() {
            System.out.println("onLogout");
        }
    }
}
