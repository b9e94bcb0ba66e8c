/*
 * Moves the app between its init and running states and records each move in an AtomicReference
 * that the caller owns. runInit starts the native manager with the log folder and the chat, login
 * and conference callbacks, turns phone-state listening on, queues the server connection and then
 * sets NORMAL. runStop turns phone-state listening off, stops the native manager and the logcat
 * capture, and sets INIT so that runInit can run again.
 */
package com.vc.tasks;

import android.content.Context;

import com.vc.app.App;
import com.vc.app.Managers;
import com.vc.data.enums.AppState;
import com.vc.jnilib.callbacks.ChatCallback;
import com.vc.jnilib.callbacks.ConferenceCallback;
import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.utils.file.AppFilesHelper;

import java.util.concurrent.atomic.AtomicReference;

public class AppStatesExecutor {
    private static final AppStatesExecutor INSTANCE = new AppStatesExecutor();

    public static AppStatesExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * The connection is posted, so it sees the hosts that the facade sets after this returns.
     */
    public void runInit(AtomicReference<AppState> state) {
        Context context = App.getAppContext();
        Managers managers = App.getManagers();
        IClassRegisterTag[] callbacks = {new ChatCallback(context), new LoginCallback(context), new ConferenceCallback(context)};
        managers.getAppLogic().getJniManager().Start(AppFilesHelper.getLogsDir().getPath(), callbacks);
        managers.getAppLogic().getConferenceManager().listenerPhoneState(context, true);
        // post only queues the connection, so NORMAL is set on the next line before
        // connectToServer runs.
        App.getHandler().post(App::connectToServer);
        state.set(AppState.NORMAL);
    }

    public void runStop(AtomicReference<AppState> state) {
        Managers managers = App.getManagers();
        managers.getAppLogic().getConferenceManager().listenerPhoneState(App.getAppContext(), false);
        managers.getAppLogic().getJniManager().Stop();
        // Logcat capture is stopped here, but runInit does not start it again.
        managers.getUtils().getLogcat().stop();
        state.set(AppState.INIT);
    }
}
