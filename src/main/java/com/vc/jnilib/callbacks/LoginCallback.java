/*
 * Receives the engine's login events and passes them to the TrueConfSDK facade, and through
 * loginUser starts logins whose credentials may be kept for automatic login. A login started by
 * loginUser leaves a pending save in keepOnSuccess, which the next OnLoginResult takes and runs
 * only on success. OnServerStatus uses the kept credentials to log in again after a connection.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.preference.PreferencesManager;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.jnilib.convention.ILoginCallback;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.UserInfoProvider;

/**
 * The engine's login callback: server status, login results and the peers' presence go on to the
 * facade.
 */
public class LoginCallback extends ContextWrapper implements ILoginCallback, IClassRegisterTag {
    /**
     * The pending save of the credentials from the latest accepted loginUser; it is static, so
     * every instance shares it.
     */
    private static Runnable keepOnSuccess;

    public LoginCallback(Context base) {
        super(base);
    }

    /**
     * True when the engine took the request. With enableAutoLogin the login is kept once it
     * succeeds, so later connections log in by themselves; otherwise a kept login is forgotten.
     */
    public static boolean loginUser(String user, String pwd, boolean encryptPassword, boolean enableAutoLogin) {
        boolean taken = getJniManager().Login(user, pwd, encryptPassword);
        if (taken) {
            PreferencesManager preferences = App.getManagers().getData().getPreferenceHolder();
            if (enableAutoLogin) {
                // Saving waits for a success result, so credentials that fail are never kept.
                keepOnSuccess = () -> preferences.putAutoLogin(user, pwd, encryptPassword);
            } else {
                keepOnSuccess = null;
                // Clears kept credentials as soon as the engine accepts the request, before any
                // result arrives.
                preferences.putAutoLogin(null, null, false);
            }
        }
        return taken;
    }

    @Override
    public String getTag() {
        return LoginCallback.class.getName();
    }

    @Override
    public void OnServerStatus(boolean connected, String server, int port) {
        TrueConfSDK.getInstance().onServerStatus(connected, server, port);
        TrueConfSDK.getInstance().serverStateChanged();

        PreferencesManager preferences = App.getManagers().getData().getPreferenceHolder();
        String user = preferences.getAutoLoginUser();
        // Logs in with the kept credentials only when connected, a user is kept and no one is
        // logged in; this login sets no keepOnSuccess.
        if (connected && !TextUtils.isEmpty(user) && !UserInfoProvider.isLoggedIn()) {
            getJniManager().Login(user, preferences.getAutoLoginPassword(), preferences.isAutoLoginEncrypted());
        }
    }

    @Override
    public void OnLoginResult(int result, String peerId) {
        Runnable keep = keepOnSuccess;
        // Cleared before the switch, so any result, even a failure, consumes the pending save. For
        // example, loginUser with auto-login followed by result 1 drops the save, and a later
        // result 0 saves nothing.
        keepOnSuccess = null;
        switch (result) {
            case 0:
                if (keep != null) keep.run();
                TrueConfSDK.getInstance().onLogin(true, peerId);
                break;
            case 1:
                // On failure the second onLogin argument carries an error text instead of a peer
                // id; an unknown code such as 7 gives "Login error 7".
                TrueConfSDK.getInstance().onLogin(false, "Wrong login or password");
                break;
            case 2:
                TrueConfSDK.getInstance().onLogin(false, "Not connected to a server");
                break;
            default:
                TrueConfSDK.getInstance().onLogin(false, "Login error " + result);
                break;
        }
    }

    @Override
    public void OnLogout() {
        TrueConfSDK.getInstance().onLogout();
    }

    @Override
    public void OnPeerStatus(String peerId, int status) {
        MyProfile.getContacts().setPeerStatus(peerId, status);
        TrueConfSDK.getInstance().userStatusChanged(peerId);
    }

    private static JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }
}
