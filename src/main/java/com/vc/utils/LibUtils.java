/*
 * A singleton that sends chat, logout and display-name requests to the native manager. It fetches
 * that manager from App on every call and returns its boolean or string result unchanged.
 */
package com.vc.utils;

import com.vc.app.App;
import com.vc.jnilib.convention.JniMethodConvention;

public class LibUtils {
    private static final LibUtils INSTANCE = new LibUtils();

    public static LibUtils getInstance() {
        return INSTANCE;
    }

    public boolean sendChatMessage(String to, String message) {
        return getJniManager().SendChatMessage(to, message);
    }

    public boolean sendChatGroupMessage(String message, String conferenceSID) {
        return getJniManager().SendGroupChatMessage(message, conferenceSID);
    }

    /**
     * keepAutoLogin false forgets the login kept for automatic login.
     */
    public boolean logOut(boolean keepAutoLogin) {
        if (!keepAutoLogin) {
            // The kept login is cleared before Logout runs, so it is gone even if Logout returns
            // false.
            App.getManagers().getData().getPreferenceHolder().putAutoLogin(null, null, false);
        }
        return getJniManager().Logout();
    }

    public String getDisplayName(String peerId) {
        return getJniManager().GetDisplayName(peerId);
    }

    /**
     * There is no cached field, so each call uses whatever manager App holds at that moment.
     */
    private JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }
}
