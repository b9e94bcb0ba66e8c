/*
 * Group-conference subtypes with codes 0 to 2. getCurrentType asks the engine through
 * JniMethodConvention on every call, so its answer follows the engine's present conference.
 */
package com.vc.data.enums;

import com.vc.app.App;

public enum GroupConferenceSubType {
    GCST_ALL_TO_OWNER(0), GCST_FULL(1), GCST_ROLE(2);

    private final int code;

    GroupConferenceSubType(int code) {
        this.code = code;
    }

    public int toInt() {
        return code;
    }

    /**
     * The subtype of the engine's current group conference, null when there is none.
     */
    public static GroupConferenceSubType getCurrentType() {
        int code = App.getManagers().getAppLogic().getJniManager().GetConferenceSubType();
        for (GroupConferenceSubType value : values()) {
            if (value.code == code) return value;
        }
        // Any code outside 0 to 2, for example 5, falls through to null, so callers must check the
        // result before using it.
        return null;
    }
}
