/*
 * Groups the program's long-lived managers into four holders: engine and call logic, hardware
 * access, logging and stored data. App.getManagers creates the single Managers with the
 * application context. Hardware and Data pass that context on to the audio, vibration, preference,
 * database and notification managers, while AppLogic, Utils and VideoManager are built without it.
 * Every member is final and is assigned with new during construction, so no getter ever returns
 * null. Each manager is therefore shared by every caller that reaches it through App.
 */
package com.vc.app;

import android.content.Context;

import com.vc.data.NotificationsStorage;
import com.vc.data.db.CallDbManager;
import com.vc.data.db.ChatDbManager;
import com.vc.data.preference.PreferencesManager;
import com.vc.hwlib.VibrationManager;
import com.vc.hwlib.audio.AudioTaskManager;
import com.vc.hwlib.video.VideoManager;
import com.vc.interfaces.IAudioManager;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.IVibrationManager;
import com.vc.jnilib.JniManager;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.ConferenceManager;
import com.vc.model.ConnectionChangesHandler;
import com.vc.model.LoginFormsStateHelper;
import com.vc.utils.log.Logcat;

/**
 * The program's managers, created once and shared.
 */
public class Managers {
    private final AppLogic appLogic = new AppLogic();
    private final Hardware hardware;
    private final Utils utils = new Utils();
    private final Data data;

    /**
     * Package-private, like the Hardware and Data constructors, so only code in com.vc.app, such
     * as App.getManagers, can build these holders.
     */
    Managers(Context context) {
        hardware = new Hardware(context);
        data = new Data(context);
    }

    public AppLogic getAppLogic() {
        return appLogic;
    }

    public Hardware getHardware() {
        return hardware;
    }

    public Utils getUtils() {
        return utils;
    }

    public Data getData() {
        return data;
    }

    /**
     * Engine and call logic. The JniManager is exposed only through the JniMethodConvention
     * interface, so callers see just that contract.
     */
    public static class AppLogic {
        private final JniMethodConvention jniManager = new JniManager();
        private final IConferenceManager conferenceManager = new ConferenceManager();
        private final ConnectionChangesHandler connectionChangesHandler = new ConnectionChangesHandler();
        private final LoginFormsStateHelper loginFormsStateHelper = new LoginFormsStateHelper();

        public JniMethodConvention getJniManager() {
            return jniManager;
        }

        public IConferenceManager getConferenceManager() {
            return conferenceManager;
        }

        public ConnectionChangesHandler getConnectionChangesHandler() {
            return connectionChangesHandler;
        }

        public LoginFormsStateHelper getLoginFormsStateHelper() {
            return loginFormsStateHelper;
        }
    }

    /**
     * Device access. Audio and vibration take the context; VideoManager is built without it.
     */
    public static class Hardware {
        private final IAudioManager audio;
        private final VideoManager video = new VideoManager();
        private final IVibrationManager vibrationManager;

        Hardware(Context context) {
            audio = new AudioTaskManager(context);
            vibrationManager = new VibrationManager(context);
        }

        public IAudioManager getAudio() {
            return audio;
        }

        public VideoManager getVideo() {
            return video;
        }

        public IVibrationManager getVibrationManager() {
            return vibrationManager;
        }
    }

    public static class Utils {
        private final Logcat logcat = new Logcat();

        public Logcat getLogcat() {
            return logcat;
        }
    }

    /**
     * Stored data, each part opened with the context. The two database managers are
     * SQLiteOpenHelper subclasses, so their files are created on the first getWritableDatabase
     * call, not during this constructor.
     */
    public static class Data {
        private final PreferencesManager preferenceHolder;
        private final ChatDbManager chatDbManager;
        private final CallDbManager callDbManager;
        private final NotificationsStorage notificationsStorage;

        Data(Context context) {
            preferenceHolder = new PreferencesManager(context);
            chatDbManager = new ChatDbManager(context);
            callDbManager = new CallDbManager(context);
            notificationsStorage = new NotificationsStorage(context);
        }

        public PreferencesManager getPreferenceHolder() {
            return preferenceHolder;
        }

        public ChatDbManager getChatDbManager() {
            return chatDbManager;
        }

        public CallDbManager getCallDbManager() {
            return callDbManager;
        }

        public NotificationsStorage getNotificationsStorage() {
            return notificationsStorage;
        }
    }
}
