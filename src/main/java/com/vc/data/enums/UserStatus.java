/*
 * Presence statuses with codes -1 to 6. getType gives UNDEFINED for any unlisted code, for example
 * 9, which is the same value Contacts reports for an unknown peer.
 */
package com.vc.data.enums;

public enum UserStatus {
    UNDEFINED(-1), INVALID(0), LOGOFF(1), ONLINE(2), BUSY(3), PUBLIC(4), VIP_PUBLIC(5), MULTIHOST(6);

    private final int code;

    UserStatus(int code) {
        this.code = code;
    }

    public int toInt() {
        return code;
    }

    public static UserStatus getType(int code) {
        for (UserStatus value : values()) {
            if (value.code == code) return value;
        }
        return UNDEFINED;
    }
}
