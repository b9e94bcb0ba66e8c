/*
 * Holds the peer id and role shared by the role request and role offer events; the package-private
 * constructor keeps subclasses inside this package.
 */
package com.vc.intent;

import com.vc.data.enums.ParticipantRole;

/**
 * A peer and the conference role that a role event names.
 */
public abstract class EventConferenceRole {
    private final String peerId;
    private final ParticipantRole role;

    EventConferenceRole(String peerId, ParticipantRole role) {
        this.peerId = peerId;
        this.role = role;
    }

    public String getPeerId() {
        return peerId;
    }

    public ParticipantRole getRole() {
        return role;
    }
}
