/*
 * Outcomes of a join attempt, each with a fixed integer code from toInt; JOIN_OK is 0.
 */
package com.vc.data.enums;

public enum CallRejectCause {
    JOIN_OK(0), CONFERENCE_NOT_FOUND(1), NOT_LOGGED_IN(2), BUSY(3);

    private final int code;

    CallRejectCause(int code) {
        this.code = code;
    }

    public int toInt() {
        return code;
    }
}
