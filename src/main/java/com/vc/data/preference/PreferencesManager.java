/*
 * Reads and writes the program's settings in the private SharedPreferences file vc_preferences,
 * with one key constant per setting. Every setter writes through apply, which updates memory at
 * once and saves to disk in the background, so a get right after a put sees the new value.
 * updatePreferences stores defaults for four settings. The getters fall back to the same defaults,
 * so those settings read the same before and after defaults are stored.
 */
package com.vc.data.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.vc.data.enums.VideoRecordingType;
import com.vc.interfaces.IPreferenceHolder;

public class PreferencesManager implements IPreferenceHolder {
    private static final String PREFERENCES_NAME = "vc_preferences";
    private static final String SERVER_IP = "server_ip";
    private static final String SAVE_SYSTEM_LOG = "save_system_log";
    private static final String VIDEO_RECORDING_TYPE = "video_recording_type";
    private static final String BLOCK_UNKNOWN_SOURCE_MSG = "block_unknown_source_msg";
    private static final String BLOCK_UNKNOWN_SOURCE_CALL = "block_unknown_source_call";
    private static final String USE_CAMERA_SET_DISPLAY_ORIENTATION = "use_camera_set_display_orientation";
    private static final String AUTO_LOGIN_USER = "auto_login_user";
    private static final String AUTO_LOGIN_PASSWORD = "auto_login_password";
    private static final String AUTO_LOGIN_ENCRYPTED = "auto_login_encrypted";

    private final SharedPreferences preferences;

    public PreferencesManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the default of each preference that was never set.
     */
    public void updatePreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        // The contains checks keep any value already chosen, so calling this on every start only
        // fills gaps, and all missing defaults are written in one apply.
        if (!preferences.contains(VIDEO_RECORDING_TYPE)) editor.putString(VIDEO_RECORDING_TYPE, VideoRecordingType.ASK.name());
        if (!preferences.contains(BLOCK_UNKNOWN_SOURCE_MSG)) editor.putBoolean(BLOCK_UNKNOWN_SOURCE_MSG, false);
        if (!preferences.contains(BLOCK_UNKNOWN_SOURCE_CALL)) editor.putBoolean(BLOCK_UNKNOWN_SOURCE_CALL, false);
        if (!preferences.contains(USE_CAMERA_SET_DISPLAY_ORIENTATION)) editor.putBoolean(USE_CAMERA_SET_DISPLAY_ORIENTATION, true);
        editor.apply();
    }

    public void putServerIp(String serverIp) {
        preferences.edit().putString(SERVER_IP, serverIp).apply();
    }

    public String getServerIp() {
        // Returns a zero-length string, not null, when no server was saved, so callers test for
        // emptiness rather than null.
        return preferences.getString(SERVER_IP, "");
    }

    public void putSaveSystemLog(boolean save) {
        preferences.edit().putBoolean(SAVE_SYSTEM_LOG, save).apply();
    }

    public boolean isSaveSystemLog() {
        return preferences.getBoolean(SAVE_SYSTEM_LOG, false);
    }

    public void putAllowVideoRecordingType(VideoRecordingType type) {
        preferences.edit().putString(VIDEO_RECORDING_TYPE, type.name()).apply();
    }

    @Override
    public VideoRecordingType getAllowVideoRecordingType() {
        // valueOf throws IllegalArgumentException if the stored text is not exactly ASK, ACCEPT or
        // REJECT.
        return VideoRecordingType.valueOf(preferences.getString(VIDEO_RECORDING_TYPE, VideoRecordingType.ASK.name()));
    }

    @Override
    public boolean isBlockUnknownSourceMsg() {
        return preferences.getBoolean(BLOCK_UNKNOWN_SOURCE_MSG, false);
    }

    public void putBlockUnknownSourceCall(boolean block) {
        preferences.edit().putBoolean(BLOCK_UNKNOWN_SOURCE_CALL, block).apply();
    }

    @Override
    public boolean isBlockUnknownSourceCall() {
        return preferences.getBoolean(BLOCK_UNKNOWN_SOURCE_CALL, false);
    }

    @Override
    public boolean isUseCameraSetDisplayOrientation() {
        // Defaults to true, matching the value updatePreferences stores; every other boolean here
        // defaults to false.
        return preferences.getBoolean(USE_CAMERA_SET_DISPLAY_ORIENTATION, true);
    }

    /**
     * The login kept for automatic login; a null user forgets it.
     */
    public void putAutoLogin(String user, String pwd, boolean encrypted) {
        // All three keys go in one apply, so they are written together. On a SharedPreferences
        // editor, putString with null removes the key, so getAutoLoginUser and
        // getAutoLoginPassword then return null.
        preferences.edit().putString(AUTO_LOGIN_USER, user).putString(AUTO_LOGIN_PASSWORD, pwd)
                .putBoolean(AUTO_LOGIN_ENCRYPTED, encrypted).apply();
    }

    public String getAutoLoginUser() {
        return preferences.getString(AUTO_LOGIN_USER, null);
    }

    public String getAutoLoginPassword() {
        return preferences.getString(AUTO_LOGIN_PASSWORD, null);
    }

    public boolean isAutoLoginEncrypted() {
        // Reads false when nothing has been saved.
        return preferences.getBoolean(AUTO_LOGIN_ENCRYPTED, false);
    }
}
