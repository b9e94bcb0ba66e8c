/*
 * Provides a single shared facade that an embedding app uses to drive the conferencing client:
 * start and stop, server connection and login, calls and hangup, microphone and camera muting, log
 * capture, and UI overrides for call screens. start must come before the other calls, because
 * startSDK sets up libraries, the app context and the initial app state on the first run only.
 * Later runs only reset hosts and reconnect. Event methods such as userStatusChanged, onLogin or
 * onChatMessageReceived fan out to five static listener lists, one per callback interface, filled
 * through addTrueconfListener. Fragment overrides are held weakly, and a default fragment is built
 * when none is alive.
 */
package com.vc;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.AppState;
import com.vc.data.enums.CallState;
import com.vc.data.enums.JniConferenceType;
import com.vc.data.enums.LogType;
import com.vc.data.enums.UserStatus;
import com.vc.data.enums.tUserPresStatus;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.contract.CallEventObserver;
import com.vc.gui.fragments.PlaceCallFragment;
import com.vc.gui.fragments.ReceiveCallFragment;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.interfaces.Func;
import com.vc.interfaces.TrueConfListener.ChatEventsCallback;
import com.vc.interfaces.TrueConfListener.ConferenceEventsCallback;
import com.vc.interfaces.TrueConfListener.LoginEventsCallback;
import com.vc.interfaces.TrueConfListener.ServerStatusEventsCallback;
import com.vc.interfaces.TrueConfListener.UserStatusEventsCallback;
import com.vc.interfaces.observer.Command;
import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.model.ConferenceManager;
import com.vc.security.LightHandler;
import com.vc.service.ExternalSchemeHelperService;
import com.vc.tasks.AppStatesExecutor;
import com.vc.utils.ExternalSchemeSpecificPartProvider;
import com.vc.utils.LibUtils;
import com.vc.utils.UserInfoProvider;
import com.vc.utils.file.AppFilesHelper;
import com.vc.utils.file.LogsFilenameFilter;
import com.vc.utils.network.SafeIdn;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * API for developers
 */

@SuppressWarnings("unchecked")
public class TrueConfSDK {

    /**
     * Holder idiom: the JVM builds SDK_INSTANCE on the first getInstance call, and class
     * initialization makes that creation happen once even across threads.
     */
    static class InstanceHolder {
        final static TrueConfSDK SDK_INSTANCE = new TrueConfSDK();
    }

    public static TrueConfSDK getInstance() {
        return InstanceHolder.SDK_INSTANCE;
    }

    public Context getAppContext() {
        return App.getAppContext();
    }

    /**
     * clientStarted is set only after startSDK returns. startSDK therefore still sees the previous
     * value, so the first call does a full init and later calls only swap hosts and reconnect.
     * isNeedCheckPermission is stored first so it is already current while startup runs.
     */
    @MainThread
    public void start(Context context, boolean isNeedCheckPermission) {
        this.isNeedCheckPermission = isNeedCheckPermission;
        startSDK(context, null);
        clientStarted = true;
    }

    /**
     * Same as the other start, except hosts is passed to App.setHosts instead of null.
     */
    @MainThread
    public void start(Context context, String hosts, boolean isNeedCheckPermission) {
        this.isNeedCheckPermission = isNeedCheckPermission;
        startSDK(context, hosts);
        clientStarted = true;
    }

    /**
     * A blank or whitespace-only recipient is accepted only during a multistream conference. For
     * example, to = "  " outside multistream returns false and nothing is sent.
     */
    public boolean sendChatMessage(String to, String message) {

        if (to.trim().isEmpty() && JniConferenceType.getCurrentType() != JniConferenceType.CT_MULTISTREAM) return false;

        // A blank recipient in a multistream conference sends to the group, addressed by the
        // current conference SID.
        if (to.trim().isEmpty()) {

            return LibUtils.getInstance().sendChatGroupMessage(message, App.getManagers().getAppLogic().getJniManager().GetConferenceSID());
        } else {

            return LibUtils.getInstance().sendChatMessage(to, message);
        }
    }

    public boolean isNeedCheckPermission() {
        return isNeedCheckPermission;
    }

    public String checkServer(String serverIP) {
        return SafeIdn.toASCII(serverIP);
    }

    /**
     * The trimmed address is written to preferences before updateServerConnection runs, so the
     * connection handler acts after the new value is stored. Server selection in the login forms
     * is then switched off.
     */
    public void connectToServer(String IP) {

        IP = IP.trim();
        getPreferencesManager().putServerIp(IP);
        App.getManagers().getAppLogic().getConnectionChangesHandler().updateServerConnection();
        App.getManagers().getAppLogic().getLoginFormsStateHelper().setSelectServer(false);
    }

    public boolean loginAs(String user, String pwd, boolean encryptPassword, boolean enableAutoLogin) {
        return LoginCallback.loginUser(user, pwd, encryptPassword, enableAutoLogin);
    }

    /**
     * Builds an external scheme from the given login data and hands it to ExternalSchemeHelperService.
     */
    public void scheduleLoginAs(String login, String pwd, boolean encryptPassword, String callToUser, boolean autoClose, boolean loginTemp, boolean loginForce, String domain, String serversList, boolean isPublic) {

        // provide takes these values in a different order from this method's parameters:
        // callToUser comes first, and loginForce comes before loginTemp. Keep them matched by name
        // when editing.
        String data = ExternalSchemeSpecificPartProvider.provide(callToUser, login, pwd, domain, serversList, encryptPassword, autoClose, loginForce, loginTemp, isPublic);
        Intent externalSchemeIntent = ExternalSchemeHelperService.generateIntent(App.getAppContext(), data, 0L);
        // The login runs inside a started service, so this method returns at once and reports no
        // result.
        App.getAppContext().startService(externalSchemeIntent);
    }

    /**
     * isMuted is only a cache of the last value passed here; microphoneMuted reads this cache and
     * not the audio hardware.
     */
    public void muteMicrophone(boolean isNeedMute) {

        App.getManagers().getHardware().getAudio().muteRecorder(isNeedMute);
        isMuted = isNeedMute;
    }

    /**
     * The flag is inverted because setCameraState takes an enabled state. cameraMuted, unlike
     * microphoneMuted, asks the video hardware directly.
     */
    public void muteCamera(boolean isNeedMute) {

        App.getManagers().getHardware().getVideo().setCameraState(!isNeedMute, true);
    }

    public boolean microphoneMuted() {

        return isMuted;
    }

    public boolean cameraMuted() {

        return !App.getManagers().getHardware().getVideo().isCameraEnabled();
    }

    public void parseProtocolLink(String scheme) {
        App.getAppContext().startService(ExternalSchemeHelperService.generateIntent(App.getAppContext(), scheme, 0L));
    }

    /**
     * Maps the contact status to the presence enum; each busy-like variant has its own value. For
     * example, PUBLIC gives userBusy1 and MULTIHOST gives userBusy3. Any status not listed falls
     * back to userUndef, the same as UNDEFINED.
     */
    public tUserPresStatus getUserStatus(String userId) {
        UserStatus status = UserStatus.getType(MyProfile.getContacts().getPeerStatus(userId));
        switch (status) {
            case UNDEFINED:
                return tUserPresStatus.userUndef;
            case INVALID:
                return tUserPresStatus.userUnknown;
            case LOGOFF:
                return tUserPresStatus.userOffline;
            case ONLINE:
                return tUserPresStatus.userOnline;
            case BUSY:
                return tUserPresStatus.userBusy;
            case PUBLIC:
                return tUserPresStatus.userBusy1;
            case VIP_PUBLIC:
                return tUserPresStatus.userBusy2;
            case MULTIHOST:
                return tUserPresStatus.userBusy3;
            default:
                return tUserPresStatus.userUndef;
        }
    }

    /**
     * A null argument is ignored, so an earlier override stays in place. The weak reference does
     * not keep the fragment alive once its owner drops it.
     */
    public <T extends Fragment> void setPlaceCallFragment(@Nullable T fragment) {

        if (null != fragment) {

            placeCallFragment = new WeakReference<Fragment>(fragment);
        }
    }

    /**
     * Returns the override while it is still reachable. Otherwise each call builds a new default
     * PlaceCallFragment, which is not cached.
     */
    public Fragment getPlaceCallFragment() {

        if (null != placeCallFragment && null != placeCallFragment.get()) {

            return placeCallFragment.get();
        } else {

            return new PlaceCallFragment();
        }
    }

    /**
     * Same rules as setPlaceCallFragment: null is ignored and the fragment is held weakly.
     */
    public <T extends Fragment> void setReceiveCallFragment(@Nullable T fragment) {

        if (null != fragment) {

            receiveCallFragment = new WeakReference<Fragment>(fragment);
        }
    }

    /**
     * After the weak override is cleared, each call returns a new ReceiveCallFragment.
     */
    public Fragment getReceiveCallFragment() {

        if (null != receiveCallFragment && null != receiveCallFragment.get()) {

            return receiveCallFragment.get();
        } else {

            return new ReceiveCallFragment();
        }
    }

    /**
     * Passing null leaves the current button unchanged, so a button cannot be cleared through this
     * method.
     */
    public void addCustomButton(View v) {

        if (null != v) customButton = v;
    }

    @Nullable
    public View obtainCustomButton() {

        return customButton;
    }

    /**
     * Only one observer is held; a new one replaces the previous one. unbind, run from stop,
     * clears it.
     */
    public void provideCallEventObserver(CallEventObserver observer) {
        callEventObserver = observer;
    }

    public void unbindCallEventObserver() {
        callEventObserver = null;
    }

    /**
     * With no observer bound, this returns false and does nothing. Otherwise the observer receives
     * the action code and its result is returned; for example, accept = false sends 1.
     */
    public boolean acceptCall(boolean accept) {
        if (null == callEventObserver) {
            return false;
        }
        // 0 accepts the call, 1 rejects it
        int action = accept ? 0 : 1;

        return callEventObserver.apply(action);
    }

    /**
     * Inside a conference HangupStack gets true, and in every other call state it gets false. This
     * matches hangup(true) in a conference.
     */
    public boolean hangup() {

        CallState callState = App.getManagers().getAppLogic().getConferenceManager().getCallState();

        if (callState == CallState.CONFERENCE) {

            return App.getManagers().getAppLogic().getJniManager().HangupStack(true);
        } else {

            return App.getManagers().getAppLogic().getJniManager().HangupStack(false);
        }
    }

    /**
     * hangupAll takes effect only in the CONFERENCE state; in any other state false is passed
     * regardless of the argument.
     */
    public boolean hangup(boolean hangupAll) {

        CallState callState = App.getManagers().getAppLogic().getConferenceManager().getCallState();

        if (callState == CallState.CONFERENCE) {

            return App.getManagers().getAppLogic().getJniManager().HangupStack(hangupAll);
        } else {

            return App.getManagers().getAppLogic().getJniManager().HangupStack(false);
        }
    }

    /**
     * Order: the preference is saved first so a later start resumes capture (see startSDK). A new
     * logcat file is then prepared before capture starts, and native file logging is raised to the
     * debug level.
     */
    public void startSavingLogs() {

        getPreferencesManager().putSaveSystemLog(true);
        App.getManagers().getUtils().getLogcat().prepareNewLogFile();
        App.getManagers().getUtils().getLogcat().start(null);
        App.getManagers().getAppLogic().getJniManager().FileLogSetLevels(LogType.ANDROID_LOG_DEFAULT.toInt(), LogType.ANDROID_LOG_DEBUG.toInt());
    }

    /**
     * Capture stops before the files are zipped, so the archive holds finished log files. The zip
     * is built in cache by LogsFilenameFilter and copied out under the same name, then native file
     * logging returns to its default levels.
     */
    public void stopSavingLogs() {

        getPreferencesManager().putSaveSystemLog(false);
        App.getManagers().getUtils().getLogcat().stop();
        AppFilesHelper.collectFiles(LOGS_ZIP_FILE_NAME, new LogsFilenameFilter(), null);

        AppFilesHelper.copyToExternalStorageFromCache(new String[]{LOGS_ZIP_FILE_NAME});
        App.getManagers().getAppLogic().getJniManager().FileLogSetLevels(LogType.JNILIB_LOG_DEFAULT.toInt(), LogType.JNILIB_LOG_DEFAULT.toInt());
    }

    public boolean isLoggedIn() {

        return UserInfoProvider.isLoggedIn();
    }

    public boolean isConnectedToServer() {

        return UserInfoProvider.isConnectedToServer();
    }

    /**
     * True for any native state value of 5 or higher returned by GetFSMState.
     */
    public boolean isInConference() {

        return App.getManagers().getAppLogic().getJniManager().GetFSMState() >= 5;
    }

    public String getMyId() {

        return UserInfoProvider.getMyId();
    }

    public String getMyName() {

        return UserInfoProvider.getDisplayName();
    }

    /**
     * Same call path as joinConf; only the last flag differs (false here, true there).
     */
    public boolean callTo(String user) {

        return ContactActions.makeCall(App.getAppContext(), user,false, false);
    }

    public boolean joinConf(String confId) {

        return ContactActions.makeCall(App.getAppContext(), confId, false, true);
    }

    /**
     * Forwards the decision for this user's record request to the native manager.
     */
    public void acceptRecord(boolean isAccepted, String user) {

        if (!isAccepted) {

            App.getManagers().getAppLogic().getJniManager().RejectRecordRequest(user);
        } else {

            App.getManagers().getAppLogic().getJniManager().AcceptRecordRequest(user);
        }
    }

    /**
     * A listener that implements several callback interfaces joins each matching list. contains
     * uses equals, so registering the same listener twice adds it only once per list. Objects that
     * implement none of the interfaces are silently ignored.
     */
    public void addTrueconfListener(@NonNull Object listener) {

        if (listener instanceof UserStatusEventsCallback && !userTrueConfCallbacks.contains(listener)) {

            userTrueConfCallbacks.add((UserStatusEventsCallback) listener);
        }

        if (listener instanceof ConferenceEventsCallback && !callTrueConfCallbacks.contains(listener)) {

            callTrueConfCallbacks.add((ConferenceEventsCallback) listener);
        }

        if (listener instanceof LoginEventsCallback && !loginTrueConfCallbacks.contains(listener)) {

            loginTrueConfCallbacks.add((LoginEventsCallback) listener);
        }

        if (listener instanceof ServerStatusEventsCallback && !serverTrueConfCallbacks.contains(listener)) {

            serverTrueConfCallbacks.add((ServerStatusEventsCallback) listener);
        }

        if (listener instanceof ChatEventsCallback && !chatTrueConfCallbacks.contains(listener)) {

            chatTrueConfCallbacks.add((ChatEventsCallback) listener);
        }
    }


    /**
     * The listener is removed from every list whose interface it implements. Removing a listener
     * that was never registered has no effect.
     */
    public void removeTrueconfListener(@NonNull Object listener) {

        if (listener instanceof UserStatusEventsCallback) {

            userTrueConfCallbacks.remove(listener);
        }

        if (listener instanceof ConferenceEventsCallback) {

            callTrueConfCallbacks.remove(listener);
        }

        if (listener instanceof LoginEventsCallback) {

            loginTrueConfCallbacks.remove(listener);
        }

        if (listener instanceof ServerStatusEventsCallback) {

            serverTrueConfCallbacks.remove(listener);
        }

        if (listener instanceof ChatEventsCallback) {

            chatTrueConfCallbacks.remove(listener);
        }
    }

    /**
     * getUserStatus runs again for each listener, so every listener gets a status read at the time
     * of its own call.
     */
    public void userStatusChanged(String userId) {

        applyFunctionForUserStatus(registered -> registered.onUserStatusUpdate(userId, getUserStatus(userId)));
    }

    public void startConference() {

        applyFunctionForCall(ConferenceEventsCallback::onConferenceStart);
    }

    public void endConference() {

        applyFunctionForCall(ConferenceEventsCallback::onConferenceEnd);
    }

    /**
     * The display name is looked up separately for each listener through LibUtils.
     */
    public void onAccept(String user) {

        applyFunctionForCall(callback -> callback.onAccept(user, obtainDisplayName(user)));
    }

    public void reject(String user) {

        applyFunctionForCall(callback -> callback.onReject(user, obtainDisplayName(user)));
    }

    public void recordRequest(String user) {

        applyFunctionForCall(callback -> callback.onRecordRequest(user, obtainDisplayName(user)));
    }

    public void rejectByTimeout(String user) {

        applyFunctionForCall(callback -> callback.onRejectTimeout(user, obtainDisplayName(user)));
    }

    public void onInvite(String contact) {

        applyFunctionForCall(callback -> callback.onInvite(contact, obtainDisplayName(contact)));
    }

    /**
     * Resetting isLogoutMade after notifying makes sure the next onLogout reaches the listeners
     * again.
     */
    public void onLogin(boolean result, String user) {

        applyFunctionForLogin(loginEventsCallback -> loginEventsCallback.onLogin(result, user));

        isLogoutMade = false;
    }

    public void onLogout() {

        // listeners are notified only once per logout
        if (isLogoutMade) return;

        applyFunctionForLogin(LoginEventsCallback::onLogout);

        isLogoutMade = true;
    }

    public void serverStateChanged() {

        applyFunctionForServerStatus(ServerStatusEventsCallback::onServerStateChanged);
    }

    public void onServerStatus(boolean isActive, String server, int port) {

        applyFunctionForServerStatus(listener -> listener.onServerStatus(isActive, server, port));
    }

    public void onChatMessageReceived(String from, String fromDisplayName, String message, String to) {

        applyFunctionForChat(listener -> listener.onChatMessageReceived(from, fromDisplayName, message, to));
    }

    /**
     * Closes the native file log and runs the stop state. It then drops the call observer and the
     * cached preferences, and clears clientStarted so the next start does a full init.
     */
    @MainThread
    public void stop() {
        App.getManagers().getAppLogic().getJniManager().FileLogClose();
        AppStatesExecutor.getInstance().runStop(new AtomicReference<>(AppState.NORMAL));
        unbind();
        clientStarted = false;
    }

    public boolean logout() {
        return LibUtils.getInstance().logOut(false);
    }

    /**
     * The same name is used both when zipping logs in cache and when copying them to external
     * storage.
     */
    private static final String LOGS_ZIP_FILE_NAME = "logs.zip";
    /**
     * These lists are static, plain ArrayLists. Listeners must not add or remove listeners from
     * inside a callback, because the for-each loops in the applyFunction methods would then throw
     * ConcurrentModificationException.
     */
    private static List<ConferenceEventsCallback> callTrueConfCallbacks = new ArrayList<>();
    private static List<UserStatusEventsCallback> userTrueConfCallbacks = new ArrayList<>();
    private static List<ServerStatusEventsCallback> serverTrueConfCallbacks = new ArrayList<>();
    private static List<LoginEventsCallback> loginTrueConfCallbacks = new ArrayList<>();
    private static List<ChatEventsCallback> chatTrueConfCallbacks = new ArrayList<>();

    /**
     * Created on first use by getPreferencesManager and set to null by unbind, so a new manager is
     * built after a stop and restart.
     */
    private PreferencesManager pm;
    private CallEventObserver callEventObserver;
    private WeakReference<Fragment> placeCallFragment;
    private WeakReference<Fragment> receiveCallFragment;
    private View customButton;

    /**
     * Guards onLogout so listeners hear one logout until the next onLogin.
     */
    private boolean isLogoutMade = false;
    private boolean isMuted = false;
    /**
     * Defaults to true until a start call stores the caller's choice.
     */
    private boolean isNeedCheckPermission = true;
    /**
     * Decides between a full init and a reconnect in startSDK; start sets it and stop clears it.
     */
    private boolean clientStarted = false;

    private TrueConfSDK() {
    }


    private void startSDK(Context context, String hosts) {

        Log.e("TrueConfSDK", "version :1.3.3.79");

        // On the first start, libraries are set up before hosts are set. On later starts, hosts
        // are replaced and a reconnect is requested with the new list.
        if (!isClientStarted()) {

            new ConferenceManager();
            initLibs(context);
            App.setHosts(hosts);
        } else {

            App.setHosts(hosts);
            App.connectToServer();
        }

        // Restarts log capture if it was left on in preferences, so capture carries over across
        // restarts.
        if (getPreferencesManager().isSaveSystemLog()) {

            startSavingLogs();
        }
    }

    private void initLibs(Context context) {

        // The context and handler are assigned before preferences are updated and the init state
        // runs, so both are set by the time those steps execute.
        App.AppContext = context;
        App.handler = new LightHandler();

        Command startAppCmd = () -> AppStatesExecutor.getInstance().runInit(new AtomicReference<>(AppState.INIT));

        getPreferencesManager().updatePreferences();
        startAppCmd.execute();
    }

    /**
     * Only builds the two paths and does not check that they exist. For example, it returns
     * dataDir/lib/libTrueConf.so and dataDir/lib/arm64/libTrueConf.so.
     */
    private static Pair<File, File> getCustomNativeLibs() {

        File libDir = new File(App.getAppContext().getApplicationInfo().dataDir, "lib");

        String libName = "TrueConf";
        File transportLib = new File(libDir, "lib" + libName + ".so");
        File neonTransportLib = new File(libDir, "arm64/lib" + libName + ".so");

        return new Pair<>(transportLib, neonTransportLib);
    }


    private PreferencesManager getPreferencesManager() {

        if (null == pm) {

            pm = new PreferencesManager(App.getAppContext());
        }

        return pm;
    }

    /**
     * Listeners are called one by one in registration order on the caller's thread, and null
     * entries are skipped. The other applyFunction methods follow the same pattern for their own
     * list.
     */
    private void applyFunctionForUserStatus(Func<UserStatusEventsCallback> function) {

        for (UserStatusEventsCallback registered : userTrueConfCallbacks) {

            if (null == registered) continue;

            function.apply(registered);
        }
    }

    private void applyFunctionForLogin(Func<LoginEventsCallback> function) {

        for (LoginEventsCallback registered : loginTrueConfCallbacks) {

            if (null == registered) continue;

            function.apply(registered);
        }
    }

    private void applyFunctionForServerStatus(Func<ServerStatusEventsCallback> function) {

        for (ServerStatusEventsCallback registered : serverTrueConfCallbacks) {

            if (null == registered) continue;

            function.apply(registered);
        }
    }

    private void applyFunctionForChat(Func<ChatEventsCallback> function) {

        for (ChatEventsCallback registered : chatTrueConfCallbacks) {

            if (null == registered) continue;

            function.apply(registered);
        }
    }

    private void applyFunctionForCall(Func<ConferenceEventsCallback> function) {

        for (ConferenceEventsCallback registered : callTrueConfCallbacks) {

            if (null == registered) continue;

            function.apply(registered);
        }
    }

    private String obtainDisplayName(String userId) {

        return LibUtils.getInstance().getDisplayName(userId);
    }

    /**
     * The listener lists are left untouched, so registered callbacks survive a stop and restart.
     */
    private void unbind() {

        unbindCallEventObserver();
        pm = null;
    }

    /**
     * Each call returns a new LightHandler, not the one stored in App.handler by initLibs.
     */
    public LightHandler getHandler() {
        return new LightHandler();
    }

    public boolean isClientStarted() {
        return clientStarted;
    }
}
