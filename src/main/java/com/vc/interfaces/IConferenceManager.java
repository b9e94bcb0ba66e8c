/*
 * Declares the conference manager that the engine callbacks and the state sender reach through
 * App. Call starters take a Context and return a boolean result. The engine's conference events
 * arrive from ConferenceCallback through the on- and handle- methods. The remaining getters and
 * setters hold UI and conference state.
 */
package com.vc.interfaces;

import android.content.Context;

import com.vc.data.ConferenceProperties;
import com.vc.data.enums.CallState;
import com.vc.data.enums.CameraPreviewState;
import com.vc.data.enums.ChatState;
import com.vc.data.enums.ConferenceEntranceType;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.ParticipantRole;
import com.vc.data.enums.UserGridType;
import com.vc.data.gui.GridLayoutParams;

import java.util.List;

public interface IConferenceManager {
    void configureManager();

    boolean call(Context context, String id, String peerName, boolean isVoiceCall);

    boolean createConference(Context context, boolean isPublic, List<String> peerIds, String conferencePassword);

    /**
     * Receives private invites and invites whose conference type code is unknown.
     */
    boolean incomingCall(Context context, String id, boolean isVoiceCall);

    /**
     * Receives multistream and intercom invites with the engine's raw type code, 1 or 2.
     */
    boolean incomingConference(Context context, String id, int type);

    boolean joinConference(Context context, String peerId);

    boolean joinByConferenceId(Context context, String conferenceId);

    boolean isIdle();

    void printConferenceState();

    boolean isConference();

    boolean isPlaceCall();

    boolean isReceiveCall();

    boolean finishCall();

    long getConferenceStartTime();

    long getLastConferenceDuration();

    String getInterlocutorName();

    CallState getCallState();

    /**
     * Called from the engine's call-finished event.
     */
    void onCallFinished();

    String getGroupChatName();

    boolean isP2PCall();

    boolean isGroupCall();

    String getInterlocutorId();

    boolean isPhoneStateIdle();

    void startConference();

    List<ConferenceProperties> getConferenceSettings();

    ConferenceType getCurrentJniConferenceType();

    ConferenceType getCurrentConferenceType();

    void setCurrentConferenceType(ConferenceType conferenceType);

    ConferenceProperties getCurrentConferenceSettings();

    /**
     * This flag, isPublicConference, getChatState, isShowUserGrid and isShowAddUserList are read
     * together by SendStatesToJniHelper and sent to the engine in one call.
     */
    boolean isAutomaticEntryToConference();

    void setAutomaticEntryToConference(boolean state);

    boolean acceptCall();

    ConferenceEntranceType getEntranceType();

    void setEntranceType(ConferenceEntranceType entranceType);

    CameraPreviewState getCameraPreviewState();

    void setCameraPreviewState(CameraPreviewState cameraPreviewState);

    /**
     * Receives the engine's creation result code unchanged.
     */
    void onConferenceCreated(int result);

    void listenerPhoneState(Context context, boolean add);

    boolean forgotCallFromBackground();

    void handleInvite(String peerId);

    /**
     * The role arrives already mapped from the engine's int by ParticipantRole.getType.
     */
    void handleRoleRequest(String peerId, ParticipantRole role);

    void handleRoleOffer(String peerId, ParticipantRole role);

    /**
     * ConferenceCallback calls this before the facade's reject, so the manager sees the reject
     * first.
     */
    void onRejectReceived(String rejectedPeerId);

    void switchChatShowing(ChatState newState);

    /**
     * Its ordinal is what reaches the engine, so reordering ChatState changes the number sent.
     */
    ChatState getChatState();

    String getConferenceTopic();

    void setConferenceTopic(String newName);

    String getLastConferenceOwner();

    boolean isConferenceOwner();

    GridLayoutParams getUserGridParams();

    void setUserGridParams(GridLayoutParams params);

    boolean isShowUserGrid();

    void setShowUserGridState(boolean isShown);

    UserGridType getShowUserGridType();

    void setShowUserGridType(UserGridType userGridType);

    boolean isMinimizeUserGridAvailable();

    void setMinimizeUserGridAvailable(boolean isAllowed);

    boolean isShowAddUserList();

    void setShowAddUserList(boolean state);

    boolean canEnterByConferenceId();

    boolean isPublicConference();

    void setPublicConference(boolean isPublicConference);

    boolean isConferenceOwnerOnPodium();

    void setConferenceOwnerPodiumState(boolean isOnPodium);

    void startManager();

    void stopManager();

    void startRinging();

    void stopRinging();
}
