/*
 * Conference kinds with integer codes. getType maps a code back: 3 gives ROLE, and any unlisted
 * code such as 7 gives UNKNOWN.
 */
package com.vc.data.enums;

public enum ConferenceType {
    UNKNOWN(-1), P2P(0), SYMMETRIC(1), ASYMMETRIC(2), ROLE(3);

    private final int code;

    ConferenceType(int code) {
        this.code = code;
    }

    public int toInt() {
        return code;
    }

    public static ConferenceType getType(int code) {
        for (ConferenceType value : values()) {
            if (value.code == code) return value;
        }
        return UNKNOWN;
    }
}
