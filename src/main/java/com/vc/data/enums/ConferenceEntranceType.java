/*
 * Ways of entering a conference; only by conference id is defined.
 */
package com.vc.data.enums;

public enum ConferenceEntranceType {
    BY_CONFERENCE_ID
}
