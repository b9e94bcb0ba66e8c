/*
 * Log kinds, each paired with a fixed integer code that toInt returns.
 */
package com.vc.data.enums;

public enum LogType {
    JNILIB_LOG_DEFAULT(0), ANDROID_LOG_DEBUG(3), ANDROID_LOG_DEFAULT(4);

    private final int code;

    LogType(int code) {
        this.code = code;
    }

    public int toInt() {
        return code;
    }
}
