/*
 * PreferencesManager stores this enum under its name and uses ASK by default.
 */
package com.vc.data.enums;

/**
 * The engine reads the ordinal: ask the user, accept every request, reject every request.
 */
public enum VideoRecordingType {
    ASK, ACCEPT, REJECT
}
