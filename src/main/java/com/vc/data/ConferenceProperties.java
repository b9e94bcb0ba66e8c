/*
 * Immutable description of a conference: its type, how many users it admits and how many may
 * speak.
 */
package com.vc.data;

import com.vc.data.enums.ConferenceType;

public class ConferenceProperties {
    public final ConferenceType type;
    public final int usersLimit;
    /**
     * How many may speak: the public role count for ROLE, the peer limit for SYMMETRIC.
     */
    public final int speakersLimit;

    public ConferenceProperties(ConferenceType type, int usersLimit) {
        // The two-argument form sets speakersLimit to 0.
        this(type, usersLimit, 0);
    }

    public ConferenceProperties(ConferenceType type, int usersLimit, int speakersLimit) {
        this.type = type;
        this.usersLimit = usersLimit;
        this.speakersLimit = speakersLimit;
    }

    public boolean noPeerAllowed() {
        // True for zero and for any negative limit: a usersLimit of 0 or -1 gives true, and 1
        // gives false.
        return usersLimit <= 0;
    }
}
