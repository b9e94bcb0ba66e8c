/*
 * A role event for a role change request, carrying the peer and the role.
 */
package com.vc.intent;

import com.vc.data.enums.ParticipantRole;

public class EventConferenceChangeRoleRequest extends EventConferenceRole {
    public EventConferenceChangeRoleRequest(String peerId, ParticipantRole role) {
        super(peerId, role);
    }
}
