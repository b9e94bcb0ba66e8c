/*
 * Answers questions about the local user by comparing the native manager's FSM state number
 * against thresholds and by reading the profile id.
 */
package com.vc.utils;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;

public class UserInfoProvider {
    /**
     * Both checks use >=, so the logged-in state (3) also counts as connected (2).
     */
    private static final int FSM_CONNECTED = 2;
    private static final int FSM_LOGGED_IN = 3;

    public static boolean isLoggedIn() {
        return getFSMState() >= FSM_LOGGED_IN;
    }

    public static boolean isConnectedToServer() {
        return getFSMState() >= FSM_CONNECTED;
    }

    public static String getMyId() {
        return MyProfile.getMyId();
    }

    public static String getDisplayName() {
        return App.getManagers().getAppLogic().getJniManager().GetDisplayName(getMyId());
    }

    private static int getFSMState() {
        return App.getManagers().getAppLogic().getJniManager().GetFSMState();
    }
}
