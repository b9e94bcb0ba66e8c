/*
 * Engine conference types with codes 0 and 1. getCurrentType reads the code from the engine on
 * every call and maps it back, returning null for any other code, for example 2.
 */
package com.vc.data.enums;

import com.vc.app.App;

public enum JniConferenceType {
    CT_PRIVATE(0), CT_MULTISTREAM(1);

    private final int code;

    JniConferenceType(int code) {
        this.code = code;
    }

    public int toInt() {
        return code;
    }

    /**
     * The type of the engine's current conference, null when there is none.
     */
    public static JniConferenceType getCurrentType() {
        int code = App.getManagers().getAppLogic().getJniManager().GetConferenceType();
        for (JniConferenceType value : values()) {
            if (value.code == code) return value;
        }
        return null;
    }
}
