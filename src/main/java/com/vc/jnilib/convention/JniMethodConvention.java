/*
 * Declares the calls the app makes into the native engine, from start, connection and login
 * through calls, conferences, chat and logging. Callers reach it through App's JNI manager.
 */
package com.vc.jnilib.convention;

/**
 * The native media engine. FSM state: 0 stopped, 1 started, 2 connected, 3 logged in, 4 a call
 * being placed or received, 5 in a conference.
 */
public interface JniMethodConvention {
    /**
     * Takes the callback objects, each identified by its IClassRegisterTag tag.
     */
    boolean Start(String logDir, IClassRegisterTag[] callbacks);

    void Stop();

    boolean ConnectToServer(String servers);

    /**
     * A true result means the request was taken; the outcome arrives later in
     * ILoginCallback.OnLoginResult.
     */
    boolean Login(String user, String pwd, boolean encryptPassword);

    boolean Logout();

    String GetMyId();

    int GetFSMState();

    String GetDisplayName(String peerId);

    boolean SendChatMessage(String toPeerId, String message);

    boolean SendGroupChatMessage(String message, String conferenceSID);

    boolean MakeCallP2P(String peerId, boolean isVoiceCall);

    boolean MakeConferenceRoom(int type, boolean isPrivate, String[] peerIds, String name, String password);

    int JoinConference(String conferenceId);

    boolean InviteRequest(String peerId);

    boolean InviteAccept();

    boolean InvitePeer(String peerId);

    boolean RejectPeer(String peerId);

    boolean HangupStack(boolean hangupAll);

    String GetConferenceSID();

    String GetConferenceName();

    String GetConferenceOwner();

    int GetConferenceType();

    int GetConferenceSubType();

    int[] GetConferenceTypes();

    int GetConferencePeerLimit(int type);

    int GetConferenceRolePublic();

    /**
     * chatState is the ChatState ordinal that SendStatesToJniHelper sends.
     */
    void SetConferenceStates(boolean automaticEntry, boolean isPublic, int chatState, boolean showUserGrid, boolean showAddUserList);

    boolean IsInBanListWithLog(String peerId);

    void AcceptRecordRequest(String peerId);

    void RejectRecordRequest(String peerId);

    /**
     * AudioTaskManager.muteRecorder pairs this with the system microphone mute.
     */
    void MuteMicrophone(boolean mute);

    /**
     * VideoManager sends this only when it is asked to pass the change on.
     */
    void SetCameraState(boolean enabled);

    void SendDeviceConfProperties(String conferenceDuration, String useCameraSetDisplayOrientation, String reserved);

    void FileLogSetLevels(int androidLevel, int jniLevel);

    void FileLogClose();
}
