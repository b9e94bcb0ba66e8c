/*
 * Participant roles with codes 0 to 2. getType maps a code back and returns null for any other
 * code, for example -1, so callers must check.
 */
package com.vc.data.enums;

public enum ParticipantRole {
    LISTENER(0), SPEAKER(1), OPERATOR(2);

    private final int code;

    ParticipantRole(int code) {
        this.code = code;
    }

    public int toInt() {
        return code;
    }

    public static ParticipantRole getType(int code) {
        for (ParticipantRole value : values()) {
            if (value.code == code) return value;
        }
        return null;
    }
}
