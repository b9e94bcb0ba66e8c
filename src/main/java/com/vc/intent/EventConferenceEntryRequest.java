/*
 * An immutable event naming the peer that asks to enter the conference.
 */
package com.vc.intent;

public class EventConferenceEntryRequest {
    private final String peerId;

    public EventConferenceEntryRequest(String peerId) {
        this.peerId = peerId;
    }

    public String getPeerId() {
        return peerId;
    }
}
