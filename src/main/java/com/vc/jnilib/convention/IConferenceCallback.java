/*
 * Declares the conference events the engine raises, which ConferenceCallback implements;
 * conference types and roles arrive as raw ints that the implementation maps to enums.
 */
package com.vc.jnilib.convention;

public interface IConferenceCallback {
    void OnInviteReceived(String fromPeerId, int conferenceType, boolean isVoiceCall);

    void OnPeerAccepted(String peerId);

    void OnRejectReceived(String peerId);

    void OnRejectByTimeout(String peerId);

    void OnConferenceStarted();

    void OnCallFinished();

    void OnConferenceCreated(int result);

    void OnEntryRequest(String peerId);

    void OnRoleRequest(String peerId, int role);

    void OnRoleOffer(String peerId, int role);
}
