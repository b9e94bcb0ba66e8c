/*
 * A started service that parses a link into key-value pairs and, after an optional delay on App's
 * handler, runs a LinkJob for it. The job registers itself as a facade listener and moves through
 * connect, login and call by calling next() again on each server, login and logout event, so no
 * step blocks. finish unregisters the job and stops the service for its start id.
 */
package com.vc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.interfaces.TrueConfListener.ConferenceEventsCallback;
import com.vc.interfaces.TrueConfListener.LoginEventsCallback;
import com.vc.interfaces.TrueConfListener.ServerStatusEventsCallback;
import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.utils.LibUtils;
import com.vc.utils.UserInfoProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import static com.vc.utils.ExternalSchemeSpecificPartProvider.AUTO_CLOSE;
import static com.vc.utils.ExternalSchemeSpecificPartProvider.CALL_TO;
import static com.vc.utils.ExternalSchemeSpecificPartProvider.DOMAIN;
import static com.vc.utils.ExternalSchemeSpecificPartProvider.ENCRYPT_PASSWORD;
import static com.vc.utils.ExternalSchemeSpecificPartProvider.IS_PUBLIC;
import static com.vc.utils.ExternalSchemeSpecificPartProvider.LOGIN;
import static com.vc.utils.ExternalSchemeSpecificPartProvider.LOGIN_FORCE;
import static com.vc.utils.ExternalSchemeSpecificPartProvider.LOGIN_TEMP;
import static com.vc.utils.ExternalSchemeSpecificPartProvider.PASSWORD;
import static com.vc.utils.ExternalSchemeSpecificPartProvider.SERVERS;

/**
 * Carries out a link, "<scheme>:" and its scheme-specific part or the part alone: connects to its
 * servers, logs in, places its call once logged in and, with autoclose, logs out when the call
 * ends.
 */
public class ExternalSchemeHelperService extends Service {
    private static final String EXTRA_LINK = "com.vc.service.EXTRA_LINK";
    private static final String EXTRA_DELAY = "com.vc.service.EXTRA_DELAY";

    /**
     * delayMs postpones the job on App's handler; 0 runs it on the handler's next turn.
     */
    public static Intent generateIntent(Context context, String link, long delayMs) {
        return new Intent(context, ExternalSchemeHelperService.class).putExtra(EXTRA_LINK, link).putExtra(EXTRA_DELAY, delayMs);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LinkJob job = new LinkJob(parse(intent.getStringExtra(EXTRA_LINK)), startId);
        App.getHandler().postDelayed(job::begin, intent.getLongExtra(EXTRA_DELAY, 0L));
        // A killed service is not restarted unless further start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Keeps the text after the first colon, or all of it when there is no colon, splits it on "&",
     * and URL-decodes each value but not the key. For example, x:login=u&password=a%26b&flag&=v
     * gives login u and password a&b; flag and =v are skipped because they have no key. A repeated
     * key keeps its last value.
     */
    private static Map<String, String> parse(String link) {
        Map<String, String> values = new HashMap<>();
        String part = link.substring(link.indexOf(':') + 1);
        for (String pair : part.split("&")) {
            int equals = pair.indexOf('=');
            if (equals <= 0) continue;
            try {
                values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this is not expected.
                throw new IllegalStateException(e);
            }
        }
        return values;
    }

    /**
     * Follows the facade's events until the link is carried out.
     */
    private class LinkJob implements ServerStatusEventsCallback, LoginEventsCallback, ConferenceEventsCallback {
        private final Map<String, String> values;
        private final int startId;
        /**
         * Set once the call is started; after that, server status and logout events no longer
         * drive next().
         */
        private boolean callPlaced;
        /**
         * True from the moment this job starts a connection and afterwards while status reports
         * connected; it lets next() wait for an automatic login.
         */
        private boolean connecting;

        LinkJob(Map<String, String> values, int startId) {
            this.values = values;
            this.startId = startId;
        }

        void begin() {
            // Registered before connecting so that the status event for this connection is not
            // missed. Without servers, next() runs now and, if not yet connected, waits for an
            // onServerStatus.
            TrueConfSDK.getInstance().addTrueconfListener(this);
            if (TextUtils.isEmpty(values.get(SERVERS))) {
                next();
            } else {
                connecting = true;
                App.setHosts(values.get(SERVERS));
                App.connectToServer();
            }
        }

        /**
         * Takes the next step that the current state allows; the events call it again.
         */
        private void next() {
            if (!UserInfoProvider.isConnectedToServer()) return;
            String login = values.get(LOGIN);
            // With a login in the link, the job logs in or switches user. Without one, a
            // connecting job waits while an auto-login user is kept, since
            // LoginCallback.OnServerStatus logs that user in.
            if (!TextUtils.isEmpty(login)) {
                String user = TextUtils.isEmpty(values.get(DOMAIN)) ? login : login + "@" + values.get(DOMAIN);
                // A forced login as another user logs out first; the onLogout event calls next()
                // again, which then logs in as the link's user.
                if (UserInfoProvider.isLoggedIn() && isSet(LOGIN_FORCE) && !login.equals(UserInfoProvider.getMyId())) {
                    LibUtils.getInstance().logOut(true);
                    return;
                }
                if (!UserInfoProvider.isLoggedIn()) {
                    // Temporary logins pass false for auto-login, so they are not kept and they
                    // clear kept credentials. A refused request ends the job; an accepted one
                    // continues in onLogin.
                    if (!LoginCallback.loginUser(user, values.get(PASSWORD), isSet(ENCRYPT_PASSWORD), !isSet(LOGIN_TEMP))) finish();
                    return;
                }
            } else if (connecting && !UserInfoProvider.isLoggedIn()
                    && !TextUtils.isEmpty(App.getManagers().getData().getPreferenceHolder().getAutoLoginUser())) {
                // Waits for the automatic login: onLogin goes on.
                return;
            }
            // A link without a call target ends here once logged in.
            if (!UserInfoProvider.isLoggedIn() || TextUtils.isEmpty(values.get(CALL_TO))) {
                finish();
                return;
            }
            // Set before calling, so events raised by the call do not re-enter next().
            callPlaced = true;
            ContactActions.makeCall(ExternalSchemeHelperService.this, values.get(CALL_TO), false, isSet(IS_PUBLIC));
            // Without autoclose the job ends now; with it, the job stays registered until
            // onConferenceEnd.
            if (!isSet(AUTO_CLOSE)) finish();
        }

        private boolean isSet(String key) {
            // Only the exact value "1" counts as set.
            return "1".equals(values.get(key));
        }

        private void finish() {
            // Removed after the dispatch that got here, which iterates the listener lists.
            App.getHandler().post(() -> TrueConfSDK.getInstance().removeTrueconfListener(this));
            // stopSelf with this start id stops the service only if no later start has arrived.
            stopSelf(startId);
        }

        @Override
        public void onServerStateChanged() {
        }

        @Override
        public void onServerStatus(boolean connected, String host, int port) {
            if (callPlaced) return;
            // A lost connection before the call ends the job.
            connecting = connected;
            if (connected) next(); else finish();
        }

        @Override
        public void onLogin(boolean success, String error_message) {
            if (success) next(); else finish();
        }

        @Override
        public void onLogout() {
            if (!callPlaced) next();
        }

        @Override
        public void onConferenceEnd() {
            if (callPlaced && isSet(AUTO_CLOSE)) {
                // After autoclose the user is logged out; the resulting onLogout is ignored
                // because callPlaced is set.
                LibUtils.getInstance().logOut(true);
                finish();
            }
        }

        @Override
        public void onConferenceStart() {
        }

        @Override
        public void onInvite(String from_peer_id, String from_alias) {
        }

        @Override
        public void onAccept(String from_peer_id, String from_alias) {
        }

        @Override
        public void onReject(String from_peer_id, String from_alias) {
        }

        @Override
        public void onRejectTimeout(String from_peer_id, String from_alias) {
        }

        @Override
        public void onRecordRequest(String from_peer_id, String from_alias) {
        }
    }
}
