/*
 * Receives the engine's conference events and forwards each one to the conference manager, looked
 * up through App on every call, and to the TrueConfSDK facade's listeners. Extending
 * ContextWrapper lets it pass itself as the Context that incomingCall and incomingConference take.
 * Where both are told, the contacts or the manager are updated before the facade.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;
import android.content.ContextWrapper;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.ParticipantRole;
import com.vc.interfaces.IConferenceManager;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.jnilib.convention.IConferenceCallback;

/**
 * The engine's conference callback: calls, invitations and conference events go on to the
 * conference manager and the facade.
 */
public class ConferenceCallback extends ContextWrapper implements IConferenceCallback, IClassRegisterTag {

    public enum InviteConferenceType {
        CT_PRIVATE(0), CT_MULTISTREAM(1), CT_INTERCOM(2);

        private final int code;

        InviteConferenceType(int code) {
            this.code = code;
        }

        /**
         * Maps an engine code to its type by linear search; an unknown code gives null. For
         * example, 2 gives CT_INTERCOM and 5 gives null.
         */
        public static InviteConferenceType getType(int code) {
            for (InviteConferenceType value : values()) {
                if (value.code == code) return value;
            }
            return null;
        }
    }

    public ConferenceCallback(Context base) {
        super(base);
    }

    @Override
    public String getTag() {
        // The class name serves as the registration tag.
        return ConferenceCallback.class.getName();
    }

    @Override
    public void OnInviteReceived(String fromPeerId, int conferenceType, boolean isVoiceCall) {
        InviteConferenceType type = InviteConferenceType.getType(conferenceType);
        // A null type from an unknown code falls through to incomingCall, as CT_PRIVATE does;
        // incomingConference gets the raw code, not the enum.
        if (type == InviteConferenceType.CT_MULTISTREAM || type == InviteConferenceType.CT_INTERCOM) {
            getConferenceManager().incomingConference(this, fromPeerId, conferenceType);
        } else {
            getConferenceManager().incomingCall(this, fromPeerId, isVoiceCall);
        }
        // The facade hears of every invite, whichever branch ran.
        TrueConfSDK.getInstance().onInvite(fromPeerId);
    }

    @Override
    public void OnPeerAccepted(String peerId) {
        // The peer joins the conference interlocutors before listeners hear of the accept.
        MyProfile.getContacts().addConferenceInterlocutor(peerId);
        TrueConfSDK.getInstance().onAccept(peerId);
    }

    @Override
    public void OnRejectReceived(String peerId) {
        getConferenceManager().onRejectReceived(peerId);
        TrueConfSDK.getInstance().reject(peerId);
    }

    @Override
    public void OnRejectByTimeout(String peerId) {
        // A timeout reaches only the facade; the manager is not told.
        TrueConfSDK.getInstance().rejectByTimeout(peerId);
    }

    @Override
    public void OnConferenceStarted() {
        getConferenceManager().startConference();
    }

    @Override
    public void OnCallFinished() {
        getConferenceManager().onCallFinished();
    }

    @Override
    public void OnConferenceCreated(int result) {
        getConferenceManager().onConferenceCreated(result);
    }

    @Override
    public void OnEntryRequest(String peerId) {
        getConferenceManager().handleInvite(peerId);
    }

    @Override
    public void OnRoleRequest(String peerId, int role) {
        getConferenceManager().handleRoleRequest(peerId, ParticipantRole.getType(role));
    }

    @Override
    public void OnRoleOffer(String peerId, int role) {
        getConferenceManager().handleRoleOffer(peerId, ParticipantRole.getType(role));
    }

    private IConferenceManager getConferenceManager() {
        return App.getManagers().getAppLogic().getConferenceManager();
    }
}
