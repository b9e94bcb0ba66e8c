/*
 * A role event for a role offer, carrying the peer and the offered role.
 */
package com.vc.intent;

import com.vc.data.enums.ParticipantRole;

public class EventConferenceRoleOffer extends EventConferenceRole {
    public EventConferenceRoleOffer(String peerId, ParticipantRole role) {
        super(peerId, role);
    }
}
