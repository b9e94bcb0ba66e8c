/*
 * Presence states without explicit codes, so only their ordinals tell them apart.
 */
package com.vc.data.enums;

public enum tUserPresStatus {
    userUndef, userUnknown, userOffline, userOnline, userBusy, userBusy1, userBusy2, userBusy3
}
