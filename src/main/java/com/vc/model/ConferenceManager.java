/*
 * Runs one call or conference at a time through a CallState kept in an atomic reference. Every
 * entry point claims the state with compareAndSet from IDLE: outgoing calls and joins take
 * PLACE_CALL, invitations take RECEIVE_CALL, and room creation takes CONFERENCE directly. Each
 * entry point also posts a timeout runnable on the app handler, calls the JNI manager and opens
 * the call screen. startConference moves a waiting state to CONFERENCE, and finishCall only asks
 * the native layer to hang up or reject. onCallFinished then records the duration, writes call
 * history, releases the camera and returns the state to IDLE. Several UI flags are also held here,
 * some of their setters push the flags to native through SendStatesToJniHelper, and state changes
 * are posted as EventBus events.
 */
package com.vc.model;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.ConferenceProperties;
import com.vc.data.NotificationsStorage;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.CallRejectCause;
import com.vc.data.enums.CallState;
import com.vc.data.enums.CallTypes;
import com.vc.data.enums.CameraPreviewState;
import com.vc.data.enums.ChatState;
import com.vc.data.enums.ConferenceEntranceType;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.GroupConferenceSubType;
import com.vc.data.enums.JniConferenceCreatedResult;
import com.vc.data.enums.JniConferenceType;
import com.vc.data.enums.ParticipantRole;
import com.vc.data.enums.UserGridType;
import com.vc.data.gui.GridLayoutParams;
import com.vc.data.struct.AudioTask;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.hwlib.video.CameraAPI2Manager;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventConferenceChangeRoleRequest;
import com.vc.intent.EventConferenceEntryRequest;
import com.vc.intent.EventConferenceFinish;
import com.vc.intent.EventConferenceRoleOffer;
import com.vc.intent.EventConferenceStateChanged;
import com.vc.intent.EventMissedCallUpdated;
import com.vc.interfaces.IAudioManager;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.IVibrationManager;
import com.vc.jnilib.SendStatesToJniHelper;
import com.vc.jnilib.callbacks.ConferenceCallback;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.listeners.PhoneStateChangeHandler;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.convertvalues.DateTimeHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * All per-call state lives in atomic holders, so transitions can be claimed with compareAndSet
 * without a lock; most methods read or swap one holder at a time.
 */
public class ConferenceManager implements IConferenceManager {
    /**
     * Last peer or conference id set by call, joinConference or joinByConferenceId;
     * showCallActivity sends it as the "id" extra, and nothing in this class clears it when a call
     * ends.
     */
    public static String id = "";
    /**
     * Set to true by joinConference; no method of this class sets it back to false.
     */
    public static boolean STATE_JOINING_TO_CONFERENCE = false;
    /**
     * Raised by incomingCall and lowered at the start of onCallFinished, so it spans one P2P
     * invitation from arrival to the end of the call.
     */
    public static boolean STATE_INCOMING_CALL = false;
    private static final boolean PRINT_LOG = false;
    private static final boolean PRINT_RECEIVED_CONFERENCE_SETTINGS = false;
    private static final String TAG = ConferenceManager.class.getSimpleName();
    private static final String RTSP_PREFIX = "#rtsp:";
    /**
     * Milliseconds: 100 * 1000 = 100,000 ms of waiting for outgoing calls, joins and room creation
     * before the timeout runnable ends the attempt.
     */
    private static final int PLACE_CALL_TIMEOUT = 100 * 1000; //100 sec
    /**
     * 61 * 1000 = 61,000 ms is how long an incoming invitation may ring before the timeout
     * runnable rejects it.
     */
    private static final int RECEIVE_CALL_TIMEOUT = 61 * 1000; // 61sec
    /**
     * onCallFinished posts EventConferenceFinish only from this many seconds up; 59,999 ms gives
     * 59 s and no event, and 60,000 ms gives 60 s and an event.
     */
    private static final int ONE_MIN_IN_SEC = 60; //one min to count conference duration
    /**
     * The single call state machine; every transition out of IDLE goes through compareAndSet, so
     * two entry points racing cannot both start a call.
     */
    private final AtomicReference<CallState> mCallStateHolder = new AtomicReference<>(CallState.IDLE);
    private final AtomicReference<ConferenceType> mCurrentConferenceTypeHolder = new AtomicReference<>(ConferenceType.UNKNOWN);
    private final AtomicReference<ConferenceEntranceType> mEntranceTypeHolder = new AtomicReference<>(ConferenceEntranceType.BY_CONFERENCE_ID);
    /**
     * Read by handleInvite: true answers a peer's entry request at once with InvitePeer, and false
     * posts the request as an event for the UI to decide.
     */
    private final AtomicBoolean mAutomaticEntryToConferenceHolder = new AtomicBoolean(true);
    private final AtomicBoolean mPublicConferenceHolder = new AtomicBoolean(true);
    private final AtomicReference<String> mPeerIdHolder = new AtomicReference<>();
    private final AtomicReference<String> mPeerNameHolder = new AtomicReference<>();
    private final AtomicReference<String> mConferenceOwnerIdHolder = new AtomicReference<>();
    /**
     * Chooses which history record saveCallInfo writes. Incoming P2P calls start as
     * DEFAULT_MISSED_CALL and become DEFAULT_INCOMING_CALL only in onConferenceStarted, and
     * UNKNOWN writes nothing.
     */
    private final AtomicReference<CallTypes> mCallType = new AtomicReference<>(CallTypes.DEFAULT_OUTGOING_CALL);
    private final AtomicReference<ChatState> mChatStateHolder = new AtomicReference<>(ChatState.IDLE);
    /**
     * Passed as the readed flag to addCall for incoming and missed records. The timeout and GSM
     * paths set it to true, and finishCall and onConferenceStarted set it to false.
     */
    private final AtomicBoolean mNotifyCallHistory = new AtomicBoolean(false);
    /**
     * Set when an outgoing call times out; saveCallInfo consumes it once with compareAndSet to add
     * the no-response notification.
     */
    private final AtomicBoolean mPlaceCallNoResponse = new AtomicBoolean(false);
    private final AtomicBoolean mIsP2PCall = new AtomicBoolean(false);
    /**
     * Set by showCallActivity when it starts the screen from a non-Activity context while the app
     * is not in the foreground; forgotCallFromBackground reads and clears it in one step.
     */
    private final AtomicBoolean mIsCallFromBackground = new AtomicBoolean(false);
    private final AtomicReference<CameraPreviewState> mCameraPreviewStateHolder = new AtomicReference<>(CameraPreviewState.DEFAULT);
    private final PhoneStateChangeHandler mPhoneStateListener = PhoneStateChangeHandler.getInstance();
    /**
     * One shared runnable instance, so each removeCallbacks cancels whatever timeout is pending,
     * whichever entry point posted it.
     */
    private final Runnable mStartConferenceTimeoutRunnable = new StartConferenceTimeoutRunnable();
    /**
     * Wall-clock start in milliseconds. 0 means no running conference, and getConferenceDuration
     * then returns 0 instead of the time since the epoch.
     */
    private final AtomicLong mConferenceStartTimeHolder = new AtomicLong(0);
    private final AtomicLong mLastConferenceDurationHolder = new AtomicLong(0);
    private final AtomicReference<String> mConferenceTopicHolder = new AtomicReference<>("");
    private final AtomicReference<String> mLastConferenceOwnerIdHolder = new AtomicReference<>("");
    private final AtomicReference<GridLayoutParams> mGridLayoutParamsHolder = new AtomicReference<>(null);
    private final AtomicReference<UserGridType> mUserGridTypeHolder = new AtomicReference<>(UserGridType.NONE);
    /**
     * Set by finishCall to mark a hang-up from this side. For PLACE_CALL, onCallFinished uses it
     * to stop the ring instead of playing the busy tone, then resets it.
     */
    private final AtomicBoolean mWaitForFinishByRequestHolder = new AtomicBoolean(false);
    // Operator and guest could press Call/End Call/Cancel button from call dialog only once
    private final AtomicBoolean mLockCallDialogButtonsStateHolder = new AtomicBoolean(false);
    // True for show in conference; false for hide.
    private final AtomicBoolean mUserPanelStateHolder = new AtomicBoolean(false);
    private final AtomicBoolean mMinimizeUserGridAvailableHolder = new AtomicBoolean(false);
    private final AtomicBoolean mShowAddUserListHolder = new AtomicBoolean(false);
    /**
     * Set to true by onConferenceStarted each time a conference begins; otherwise only the setter
     * changes it.
     */
    private final AtomicBoolean mConferenceOwnerPodiumStateHolder = new AtomicBoolean(false);
    private final SendStatesToJniHelper mSendStatesToJniHelper = new SendStatesToJniHelper();
    /**
     * Marks a successful join by conference id. onConferenceCreated consumes it to open the TV
     * call screen in Android TV mode, and finishCall clears it.
     */
    private boolean isJoinConferenceByIdEventFired;

    @Override
    public void configureManager() {
    }

    @Override
    public boolean call(Context context, String id, String peerName, boolean isVoiceCall) {
        // check if it is rtsp url then call it with no reformatting
        if (id.toLowerCase().contains(RTSP_PREFIX)) {
            Log.i(TAG, "Rtsp call");
        } else {
            // Keeps only the text before the first slash, for example "alice/desk" becomes
            // "alice"; ids recognised as rtsp are left whole.
            id = fixPeerId(id);
        }

        //if not GSM call
        if (isPhoneStateIdle()) {
            // Only a caller that finds the state IDLE starts a call; any other state falls to the
            // else branch, which only reopens the screen.
            if (mCallStateHolder.compareAndSet(CallState.IDLE, CallState.PLACE_CALL)) {
                // If startConference has not run after 100 s, the runnable marks the call as
                // unanswered and calls finishCall.
                App.getHandler().postDelayed(mStartConferenceTimeoutRunnable, PLACE_CALL_TIMEOUT);
                mPlaceCallNoResponse.set(false);
                mPeerIdHolder.set(id);
                mPeerNameHolder.set(peerName);

                if (id == null || id.length() == 0) {
                    throw new IllegalArgumentException("No peer id. Unable to start conference");
                }
                mIsP2PCall.set(true);
                mCallType.set(CallTypes.DEFAULT_OUTGOING_CALL);
                mNotifyCallHistory.set(false);
                // Posts EventConferenceStateChanged so listeners see PLACE_CALL.
                onCallStart();
                // Plays the tc_wait audio task on the music stream while waiting; stopRinging or
                // onCallFinished ends it.
                getAudio().runAudioTask(new AudioTask(R.raw.tc_wait, AudioManager.STREAM_MUSIC));
                ConferenceManager.id = id;
                // MakeCallP2P is sent only when RECORD_AUDIO is granted or the SDK reports that no
                // permission check is needed. Otherwise the screen still opens in PLACE_CALL, and
                // the timeout ends the attempt.
                if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                        || !TrueConfSDK.getInstance().isNeedCheckPermission()) {
                    getJniManager().MakeCallP2P(id, isVoiceCall);
                }
                Log.i("Call_Activity", "Start call. Is Audio " + isVoiceCall);
                // An empty join-or-create text and false for isConference open the screen in P2P
                // mode.
                showCallActivity(context, "", isVoiceCall, false);
            } else {
                                showCallActivity(context, "", isVoiceCall, false);
            }

        }
        return false;
    }

    private IAudioManager getAudio() {
        return App.getManagers().getHardware().getAudio();
    }

    private IVibrationManager getVibrationManager() {
        return App.getManagers().getHardware().getVibrationManager();
    }

    @Override
    public boolean createConference(Context context, boolean isPublic, List<String> peerIds, String conferencePassword) {
        mIsP2PCall.set(false);

        ConferenceType conferenceType = getCurrentConferenceType();
        // Copies the list to an array in its original order, the form MakeConferenceRoom takes.
        String[] ids = peerIds.toArray(new String[peerIds.size()]);
        boolean isRoomRequested = false;
        if (isPhoneStateIdle()) {
            // Goes straight to CONFERENCE, not PLACE_CALL. startConference later matches its third
            // branch and still runs onConferenceStarted.
            if (mCallStateHolder.compareAndSet(CallState.IDLE, CallState.CONFERENCE)) {
                // Empty peer id and UNKNOWN type make saveCallInfo return early, so creating a
                // room writes no call-history entry.
                mPeerIdHolder.set("");
                mPeerNameHolder.set("");
                mCallType.set(CallTypes.UNKNOWN);

                App.getHandler().postDelayed(mStartConferenceTimeoutRunnable, PLACE_CALL_TIMEOUT);

                String conferenceName = mConferenceTopicHolder.get();
                onCallStart();
                getJniManager().MakeConferenceRoom(conferenceType.toInt(), !isPublic, ids, conferenceName, conferencePassword);
                createConference(context, conferenceName);
                isRoomRequested = true;
            } else {
                // Already in a call: the screen is reopened with the name the native layer reports
                // for the current conference.
                String conferenceName = getJniManager().GetConferenceName();
                createConference(context, conferenceName);
            }
        }
        return isRoomRequested;
    }

    /**
     * Opens the screen for a conference being created. On Android TV it starts the TV call
     * activity as a new task, with CONFERENCE and camera availability as extras; elsewhere it
     * opens the normal call screen in conference mode with the conference_starts text.
     */
    private void createConference(Context context, String conferenceName) {

        if (ConfigurationHelper.isAndroidTvMode(context)) {
            boolean isCameraAvailable = CameraAPI2Manager.getInstance().isCameraAvailable(false);
            Intent intent = new Intent(context, App.getActivity(ActivitySwitcher.ActivityType.TV_CALL));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(CustomIntent.CALL_TYPE_EXTRA, CallState.CONFERENCE);
            intent.putExtra(CustomIntent.IS_CAMERA_AVAILABLE_TYPE_EXTRA, isCameraAvailable);
            context.startActivity(intent);
        } else {
            showCallActivity(context, context.getString(R.string.conference_starts), false, true);
        }
    }

    @Override
    public boolean incomingCall(Context context, String id, boolean isVoiceCall) {
        Log.d(TAG, "Get incomming call");
        mIsP2PCall.set(true);

        STATE_INCOMING_CALL = true;
        mCallType.set(CallTypes.DEFAULT_MISSED_CALL);
        return incomingBroadcast(context, id, 0, true, isVoiceCall);
    }

    @Override
    public boolean incomingConference(Context context, String id, int type) {
        mIsP2PCall.set(false);

        mCallType.set(CallTypes.UNKNOWN);
        return incomingBroadcast(context, id, type, false, false);
    }

    /**
     * After claiming RECEIVE_CALL, one of three outcomes follows: missed because of a GSM call,
     * rejected as an unknown source, or ring and show the screen. It always returns false, and
     * when the state is already taken it only reopens the screen.
     */
    private boolean incomingBroadcast(Context context, String id, int type, boolean checkBlocking, boolean isVoiceCall) {
        log("id = " + id);

        id = fixPeerId(id);
        if (mCallStateHolder.compareAndSet(CallState.IDLE, CallState.RECEIVE_CALL)) {
            // Posted only once the state is taken, so an invitation that arrives during another
            // call cannot end that call.
            App.getHandler().postDelayed(mStartConferenceTimeoutRunnable, RECEIVE_CALL_TIMEOUT);
            mPeerIdHolder.set(id);
            mPeerNameHolder.set("");

            // Multistream and intercom invitations may come without a peer id; every other type
            // must have one.
            if (!isMultiStreamCall(type)) {
                if (TextUtils.isEmpty(id)) {
                    throw new IllegalArgumentException("No peer id. Unable to start conference");
                }
            }

            if (!isPhoneStateIdle()) { //miss call due gsm if
                // Marks the call as missed for history. finishCall then runs its RECEIVE_CALL
                // branch, which rejects the invitation through RejectPeer.
                mPlaceCallNoResponse.set(true);
                mNotifyCallHistory.set(true);
                finishCall();
            } else if (checkBlocking
                    && App.getManagers().getData().getPreferenceHolder().isBlockUnknownSourceCall()
                    && !TextUtils.isEmpty(id)
                    && !MyProfile.getContacts().isPeerInAb(id)) {
                // reject call from unknown peer
                mCallType.set(CallTypes.UNKNOWN);
                // Together with the UNKNOWN type, saveCallInfo writes no history entry or
                // notification for a blocked call.
                mPlaceCallNoResponse.set(false);
                mNotifyCallHistory.set(false);
                finishCall();
            } else {
                mNotifyCallHistory.set(true);
                onCallStart();
                App.getHandler().postDelayed(mStartConferenceTimeoutRunnable, RECEIVE_CALL_TIMEOUT);
                Log.d("Call_Activity", "Need show CallActivity. is AudioCall " + isVoiceCall);
                // Rings on the ring stream until onConferenceStarted or onCallFinished calls
                // stopRinging.
                getAudio().runAudioTask(new AudioTask(R.raw.tc_ring, AudioManager.STREAM_RING));
                showCallActivity(context, context.getString(R.string.joining_a_conference), isVoiceCall, false);
            }
        } else {
            showCallActivity(context, context.getString(R.string.joining_a_conference), isVoiceCall, false);
        }
        return false;
    }

    @Override
    public boolean joinConference(Context context, String peerId) {
        peerId = fixPeerId(peerId);
        String peerName = getJniManager().GetDisplayName(peerId);
        mPeerNameHolder.set(peerName);
        ConferenceManager.STATE_JOINING_TO_CONFERENCE = true;

        // An empty peer id or a call already in progress skips the request, and only the call
        // screen is shown.
        if (!TextUtils.isEmpty(peerId) && mCallStateHolder.compareAndSet(CallState.IDLE, CallState.PLACE_CALL)) {
            mPeerIdHolder.set(TextUtils.isEmpty(peerId) ? "" : peerId);
            mCallType.set(CallTypes.UNKNOWN);
            mIsP2PCall.set(false);
            // onRejectReceived compares later rejects against this owner id, ignoring case.
            mConferenceOwnerIdHolder.set(peerId);
            App.getHandler().postDelayed(mStartConferenceTimeoutRunnable, PLACE_CALL_TIMEOUT);
            onCallStart();
            getAudio().runAudioTask(new AudioTask(R.raw.tc_wait, AudioManager.STREAM_MUSIC));
            ConferenceManager.id = peerId;
            // InviteRequest is sent only with RECORD_AUDIO granted. Without it the screen opens in
            // PLACE_CALL, and after 100 s the timeout ends the attempt.
            if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                boolean isJoinOk = getJniManager().InviteRequest(peerId);
                if (isJoinOk) {
                    showCallActivity(context, context.getString(R.string.joining_a_conference), false, true);
                } else {
                    // A refused invite request puts the state back to IDLE so a new attempt can
                    // start.
                    App.getHandler().removeCallbacks(mStartConferenceTimeoutRunnable);
                    mCallStateHolder.set(CallState.IDLE);
                    stopRinging();
                    notifyCallStateChanged();
                    AlertGenerator.showToast(R.string.conf_create_invalid_conf);
                }
            } else {
                showCallActivity(context, context.getString(R.string.joining_a_conference), false, true);
            }
        } else {
            showCallActivity(context, context.getString(R.string.joining_a_conference), false, true);
        }
        return false;
    }

    /**
     * Only posts the state-changed event; each entry point calls it after claiming its new state.
     */
    private void onCallStart() {
        notifyCallStateChanged();
    }

    @Override
    public boolean joinByConferenceId(Context context, String conferenceId) {
        if (mCallStateHolder.compareAndSet(CallState.IDLE, CallState.PLACE_CALL)) {
            mCallType.set(CallTypes.UNKNOWN);
            mIsP2PCall.set(false);
            App.getHandler().postDelayed(mStartConferenceTimeoutRunnable, PLACE_CALL_TIMEOUT);
            onCallStart();
            // Drops a leading three-character "\c\" prefix, so "\c\room1" is sent as "room1".
            if (conferenceId.startsWith("\\c\\")) {
                conferenceId = conferenceId.substring(3);
            }
            id = conferenceId;
            if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED || !TrueConfSDK.getInstance().isNeedCheckPermission()) {
                // JoinConference returns a code, and any value other than JOIN_OK counts as a
                // failure.
                boolean isJoinOk = getJniManager().JoinConference(conferenceId) == CallRejectCause.JOIN_OK.toInt();
                if (isJoinOk) {
                    isJoinConferenceByIdEventFired = true;
                    if (!ConfigurationHelper.isAndroidTvMode(App.getAppContext())) {
                        showCallActivity(context, context.getString(R.string.joining_a_conference), false, true);
                        return true;
                    }
                } else {
                    // The failure path cancels the timeout and resets the state to IDLE directly,
                    // because no onCallFinished follows this rejection.
                    App.getHandler().removeCallbacks(mStartConferenceTimeoutRunnable);
                    mCallStateHolder.set(CallState.IDLE);
                    notifyCallStateChanged();
                    AlertGenerator.showToast(R.string.conf_create_invalid_conf);
                }
            } else {
                isJoinConferenceByIdEventFired = true;
                if (!ConfigurationHelper.isAndroidTvMode(App.getAppContext())) {
                    showCallActivity(context, context.getString(R.string.joining_a_conference), false, true);
                }
            }
        } else {
            // Another call holds the state, so the join is refused and only a toast is shown.
            AlertGenerator.showToast("Rejected");
        }
        return false;
    }

    @Override
    public boolean isIdle() {
        return mCallStateHolder.get() == CallState.IDLE;
    }

    @Override
    public void printConferenceState() {
    }

    @Override
    public boolean isConference() {
        return mCallStateHolder.get() == CallState.CONFERENCE;
    }

    @Override
    public boolean isPlaceCall() {
        return mCallStateHolder.get() == CallState.PLACE_CALL;
    }

    @Override
    public boolean isReceiveCall() {
        return mCallStateHolder.get() == CallState.RECEIVE_CALL;
    }

    private JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }

    @Override
    public boolean finishCall() {
        // Cancels the pending timeout so it cannot call finishCall a second time.
        App.getHandler().removeCallbacks(mStartConferenceTimeoutRunnable);
        isJoinConferenceByIdEventFired = false;
        final boolean result;

        // Records that the hang-up came from this side; onCallFinished then stops the ring instead
        // of playing the busy tone.
        mWaitForFinishByRequestHolder.compareAndSet(false, true);
        mPhoneStateListener.resetToIdle();

        switch (mCallStateHolder.get()) {
            case CONFERENCE:
                result = getJniManager().HangupStack(false);
                break;
            case PLACE_CALL:
                // The lock makes acceptCall return false from now on, so a cancel or reject cannot
                // be followed by an accept before onCallFinished unlocks.
                mLockCallDialogButtonsStateHolder.set(true);
                result = getJniManager().HangupStack(true);
                break;
            case RECEIVE_CALL:
                mLockCallDialogButtonsStateHolder.set(true);
                // Rejecting an invitation records it as a missed call, even if the user declined
                // it. A call blocked as coming from an unknown peer keeps its UNKNOWN type.
                if (isGroupCall() || mCallType.get() != CallTypes.UNKNOWN) {
                    mCallType.set(CallTypes.DEFAULT_MISSED_CALL);
                }
                // Passed later as readed=false in the missed-call record.
                mNotifyCallHistory.set(false);
                result = getJniManager().RejectPeer("");
                break;
            default:
                result = false;
        }
        return result;
    }

    @Override
    public long getConferenceStartTime() {
        return mConferenceStartTimeHolder.get();
    }


    /**
     * Milliseconds since the conference started: a start of 1,000,000 with the clock at 1,090,000
     * gives 90,000. It returns 0 outside a conference.
     */
    public long getConferenceDuration() {
        long conferenceStartTime = getConferenceStartTime();
        if (conferenceStartTime == 0) {
            return 0;
        } else {
            return System.currentTimeMillis() - conferenceStartTime;
        }
    }

    @Override
    public long getLastConferenceDuration() {
        return mLastConferenceDurationHolder.get();
    }

    @Override
    public String getInterlocutorName() {
        String peerName = mPeerNameHolder.get();
        if (peerName != null && !peerName.isEmpty()) {
            return peerName;
        }
        String interlocutorId = getInterlocutorId();
        return TextUtils.isEmpty(interlocutorId) ? interlocutorId : getJniManager().GetDisplayName(interlocutorId);
    }

    @Override
    public CallState getCallState() {
        return mCallStateHolder.get();
    }

    @Override
    public void onCallFinished() {
        STATE_INCOMING_CALL = false;
        App.getHandler().removeCallbacks(mStartConferenceTimeoutRunnable);

        mLastConferenceDurationHolder.set(getConferenceDuration());
        // Sends the duration in milliseconds as a string, together with the camera
        // display-orientation preference, to the native layer.
        App.getManagers().getAppLogic().getJniManager().SendDeviceConfProperties(
                String.valueOf(getConferenceDuration()),
                String.valueOf(App.getManagers()
                        .getData().getPreferenceHolder().isUseCameraSetDisplayOrientation()),
                null);
        // A 125,000 ms conference gives 125 s, at least 60, so EventConferenceFinish(125) is
        // posted; shorter calls post nothing.
        if ((getConferenceDuration() / 1000) >= ONE_MIN_IN_SEC) {
            notifyConferenceFinish((int) getConferenceDuration() / 1000);
        }
        mConferenceStartTimeHolder.set(0);
        switchChatShowing(ChatState.IDLE);
        mUserPanelStateHolder.set(false);
        mShowAddUserListHolder.set(false);

        // An outgoing call that ended without finishCall plays the tc_busy task; one ended by
        // finishCall, including the timeout, only stops the ring.
        if (mCallStateHolder.compareAndSet(CallState.PLACE_CALL, CallState.IDLE)) {
            if (mWaitForFinishByRequestHolder.compareAndSet(true, false)) {
                stopRinging();
            } else {
                getAudio().runAudioTask(new AudioTask(R.raw.tc_busy, AudioManager.STREAM_MUSIC, 3));
            }
            App.getManagers().getHardware().getVideo().hardwareCameraCaptureRelease();
            saveCallInfo();
            notifyCallStateChanged();
        } else {
            // Any other non-idle state is forced to IDLE with the same cleanup. An already idle
            // manager skips it, so history is not saved twice.
            if (!isIdle()) {
                mCallStateHolder.set(CallState.IDLE);
                stopRinging();
                App.getManagers().getHardware().getVideo().hardwareCameraCaptureRelease();
                saveCallInfo();
                notifyCallStateChanged();
            }
        }
        // These steps run even when the state was already IDLE: the SDK singleton's endConference,
        // clearing of conference interlocutors, and unlocking the dialog buttons for the next
        // call.
        TrueConfSDK.getInstance().endConference();
        MyProfile.getContacts().clearConferenceInterlocutors();
        mLockCallDialogButtonsStateHolder.set(false);
        mWaitForFinishByRequestHolder.set(false);
    }

    @Override
    public String getGroupChatName() {
        String current = DateTimeHelper.getDateTimeInPreferredFormat();
        String chatName;
        String owner = getJniManager().GetConferenceOwner();
        if (TextUtils.isEmpty(owner)) {
            chatName = App.getAppContext().getString(R.string.conference_val1, current);
        } else {
            mLastConferenceOwnerIdHolder.set(owner);
            String ownerName = getJniManager().GetDisplayName(owner);
            chatName = App.getAppContext().getString(R.string.conference_from_val1_val2, ownerName, current);
        }

        if (isConference()) {
            chatName = getJniManager().GetConferenceName();
            if (TextUtils.isEmpty(chatName)) {
                owner = getJniManager().GetConferenceOwner();
                current = DateTimeHelper.getDateTimeInPreferredFormat();
                if (TextUtils.isEmpty(owner)) {
                    chatName = App.getAppContext().getString(R.string.conference_val1, current);
                } else {
                    mLastConferenceOwnerIdHolder.set(owner);
                    String ownerName = getJniManager().GetDisplayName(owner);
                    chatName = App.getAppContext().getString(R.string.conference_from_val1_val2, ownerName, current);
                }
            }
        }
        return chatName;
    }

    @Override
    public boolean isP2PCall() {
        return mIsP2PCall.get();
    }

    @Override
    public boolean isGroupCall() {
        return !mIsP2PCall.get();
    }

    /**
     * Returns the part before the first slash when that part is not empty: "a/b/c" gives "a",
     * while "/x" splits to an empty first part and is returned unchanged. null and ids without a
     * slash pass through.
     */
    private String fixPeerId(String id) {
        String[] splitArr;
        if (id != null && id.contains("/")) {
            splitArr = id.split("/");

            if (splitArr != null
                    && splitArr.length > 0
                    && splitArr[0] != null
                    && splitArr[0].length() > 0) {
                id = splitArr[0];
            }
        }
        return id;
    }

    @Override
    public String getInterlocutorId() {
        String id = mPeerIdHolder.get();
        return id == null ? "" : id;
    }

    private void createNotify(NotificationsStorage.NotifyType notifyType, String from, String contactName, String tickerName, String id) {
        App.getManagers().getData().getNotificationsStorage()
                .createNotify(notifyType, from, contactName, tickerName, id);
    }

    private void addCall(CallTypes type, String myId, String contactId, String contactName, long time, boolean readed) {
        App.getManagers().getData().getCallDbManager().addCall(type, myId, contactId, contactName, time, readed);
    }

    /**
     * Writes the call-history record for the finished call. It does nothing when no peer id was
     * stored, and UNKNOWN types fall to the default branch, which writes nothing.
     */
    private void saveCallInfo() {
        String contactId = mPeerIdHolder.get();
        if (TextUtils.isEmpty(contactId)) {
            return;
        }
        CallTypes callType = mCallType.get();
        String contactName = getInterlocutorName();
        boolean readed = mNotifyCallHistory.get();
        Context context = App.getAppContext();

        switch (callType) {
            case DEFAULT_OUTGOING_CALL:
                // Outgoing calls are always stored with readed=false; the no-response notification
                // is added only once, when the timeout flagged the call.
                addCall(callType, MyProfile.getMyId(), contactId, getInterlocutorName(), System.currentTimeMillis(), false);
                if (mPlaceCallNoResponse.compareAndSet(true, false)) {
                    createNotify(NotificationsStorage.NotifyType.CALL_HISTORY, context.getString(R.string.msg_outgoing_call_to, getInterlocutorName()), context.getString(R.string.msg_no_response_from_peer), "", contactId);
                }
                break;
            case DEFAULT_INCOMING_CALL:
                addCall(callType, MyProfile.getMyId(), contactId, contactName, System.currentTimeMillis(), readed);
                break;
            case DEFAULT_MISSED_CALL:
                addCall(callType, MyProfile.getMyId(), contactId, contactName, System.currentTimeMillis(), readed);
                // Missed calls also get a notification and a sticky EventMissedCallUpdated, which
                // stays on the bus for subscribers that register later.
                createNotify(NotificationsStorage.NotifyType.CALL_HISTORY, getInterlocutorName(), context.getString(R.string.msg_missed_call), context.getString(R.string.msg_missed_call_from, getInterlocutorName()), contactId);
                EventMissedCallUpdated event = new EventMissedCallUpdated();
                event.setMissedCallFrom(contactId);
                EventBus.getDefault().postSticky(event);
                break;
            default:
                break;
        }
    }

    private void notifyCallStateChanged() {
        EventBus.getDefault().post(new EventConferenceStateChanged());
    }

    private void notifyConferenceFinish(int durationSec) {
        EventBus.getDefault().post(new EventConferenceFinish(durationSec));
    }

    /**
     * Opens the call screen. CLEAR_TOP reuses an existing instance, and NEW_TASK is added for
     * non-Activity contexts because the platform requires it when starting an activity from
     * outside an Activity.
     */
    private void showCallActivity(Context context, String joinOrCreateString, boolean isAudioCall, boolean isConference) {
        // Reset first, so only a launch from a non-Activity context while the app is in the
        // background leaves the flag set.
        mIsCallFromBackground.set(false);
        Log.i("ActivityType", App.getActivity(ActivitySwitcher.ActivityType.CALL).getName());
        Intent intent = new Intent(context, App.getActivity(ActivitySwitcher.ActivityType.CALL));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //check for incoming calls or started
            mIsCallFromBackground.set(!AppUtils.isAppOnForeground());
        }
        intent.putExtra("id", id);
        intent.putExtra(context.getString(R.string.extra_conference_join_or_create), joinOrCreateString);
        intent.putExtra(context.getString(R.string.extra_is_audio_call), isAudioCall);
        intent.putExtra("isConference", isConference);
        context.startActivity(intent);
    }


    /**
     * Runs on every transition into CONFERENCE. An answered P2P invitation turns from missed into
     * incoming here, so saveCallInfo later files it as incoming.
     */
    private void onConferenceStarted() {
        setConferenceOwnerPodiumState(true);
        mCallType.compareAndSet(CallTypes.DEFAULT_MISSED_CALL, CallTypes.DEFAULT_INCOMING_CALL);
        stopRinging();
        mNotifyCallHistory.set(false);
        notifyCallStateChanged();
        TrueConfSDK.getInstance().startConference();
    }

    /**
     * Fires after the timeout delay. An unanswered outgoing call is flagged for the no-response
     * notice, and an unanswered invitation is rejected through finishCall; a late run in any other
     * state does nothing.
     */
    private class StartConferenceTimeoutRunnable implements Runnable {

        @Override
        public void run() {
            switch (mCallStateHolder.get()) {
                case PLACE_CALL:
                    mPlaceCallNoResponse.set(true);
                    mNotifyCallHistory.set(true);
                    finishCall();
                    break;
                case RECEIVE_CALL:
                    finishCall();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean isPhoneStateIdle() {
        return mPhoneStateListener.isCallStateIdle();
    }

    @Override
    public void startConference() {
        App.getHandler().removeCallbacks(mStartConferenceTimeoutRunnable);
        mPlaceCallNoResponse.set(false);
        mConferenceStartTimeHolder.set(System.currentTimeMillis());

        if (mCallStateHolder.compareAndSet(CallState.PLACE_CALL, CallState.CONFERENCE)) {
            onConferenceStarted();
        } else if (mCallStateHolder.compareAndSet(CallState.RECEIVE_CALL, CallState.CONFERENCE)) {
            onConferenceStarted();
        } else if (mCallStateHolder.get() == CallState.CONFERENCE) {
            onConferenceStarted();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public List<ConferenceProperties> getConferenceSettings() {
        List<ConferenceProperties> list = new ArrayList<>();
        int[] allowedConferenceTypes = getJniManager().GetConferenceTypes();

        for (int type : allowedConferenceTypes) {
            ConferenceProperties settings = null;
            ConferenceType enumType = ConferenceType.getType(type);
            if (enumType == ConferenceType.ROLE) {
                int usersLimit = getJniManager().GetConferencePeerLimit(type);
                int assistants = getJniManager().GetConferenceRolePublic();
                settings = new ConferenceProperties(enumType, usersLimit, assistants);
            } else if (enumType == ConferenceType.SYMMETRIC) {
                int usersLimit = getJniManager().GetConferencePeerLimit(type);
                settings = new ConferenceProperties(enumType, usersLimit, usersLimit);
            } else if (enumType != ConferenceType.UNKNOWN) {
                int usersLimit = getJniManager().GetConferencePeerLimit(type);
                settings = new ConferenceProperties(enumType, usersLimit);
            }

            if (settings != null && !settings.noPeerAllowed()) {
                list.add(settings);
            }
        }
        return list;
    }

    @Override
    public ConferenceType getCurrentJniConferenceType() {
        JniConferenceType jniCurrentType = JniConferenceType.getCurrentType();
        if (jniCurrentType == null) {
            return ConferenceType.UNKNOWN;
        } else {
            switch (jniCurrentType) {
                case CT_PRIVATE:
                    return ConferenceType.P2P;
                case CT_MULTISTREAM:
                    GroupConferenceSubType gcType = GroupConferenceSubType.getCurrentType();
                    if (gcType == null) {
                        return ConferenceType.UNKNOWN;
                    } else {
                        switch (gcType) {
                            case GCST_ALL_TO_OWNER:
                                return ConferenceType.ASYMMETRIC;
                            case GCST_FULL:
                                return ConferenceType.SYMMETRIC;
                            case GCST_ROLE:
                                return ConferenceType.ROLE;
                            default:
                                return ConferenceType.UNKNOWN;
                        }
                    }
                default:
                    return ConferenceType.UNKNOWN;
            }
        }
    }

    @Override
    public ConferenceType getCurrentConferenceType() {
        return mCurrentConferenceTypeHolder.get();
    }

    @Override
    public void setCurrentConferenceType(ConferenceType conferenceType) {
        mCurrentConferenceTypeHolder.set(conferenceType);
    }

    @Override
    public ConferenceProperties getCurrentConferenceSettings() {
        List<ConferenceProperties> settingsList = getConferenceSettings();
        ConferenceType currentType = getCurrentConferenceType();
        for (ConferenceProperties settings : settingsList) {
            if (settings.type == currentType) {
                return settings;
            }
        }
        return new ConferenceProperties(currentType, 0);
    }

    @Override
    public boolean isAutomaticEntryToConference() {
        return mAutomaticEntryToConferenceHolder.get();
    }

    @Override
    public void setAutomaticEntryToConference(boolean state) {
        // Each flag that reaches native is pushed right away: automatic entry, chat state, user
        // grid, add-user list and the public flag.
        mAutomaticEntryToConferenceHolder.set(state);
        mSendStatesToJniHelper.sendConferenceStates();
    }

    @Override
    public boolean acceptCall() {
        if (mLockCallDialogButtonsStateHolder.compareAndSet(false, true)) {
            return getJniManager().InviteAccept();
        }
        return false;
    }

    @Override
    public ConferenceEntranceType getEntranceType() {
        return mEntranceTypeHolder.get();
    }

    @Override
    public void setEntranceType(ConferenceEntranceType entranceType) {
        mEntranceTypeHolder.set(entranceType);
    }

    @Override
    public CameraPreviewState getCameraPreviewState() {
        return mCameraPreviewStateHolder.get();
    }

    @Override
    public void setCameraPreviewState(CameraPreviewState cameraPreviewState) {
        mCameraPreviewStateHolder.set(cameraPreviewState);
    }

    @Override
    public void onConferenceCreated(int result) {
        JniConferenceCreatedResult.Values value = JniConferenceCreatedResult.Values.getType(result);
        switch (value) {
            case CONFERENCE_CREATED_OK:
                    Context context = App.getAppContext();
                    if (ConfigurationHelper.isAndroidTvMode(context) && isJoinConferenceByIdEventFired) {
                        isJoinConferenceByIdEventFired = false;
                        Intent intent = new Intent(context, App.getActivity(ActivitySwitcher.ActivityType.TV_CALL));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(CustomIntent.CALL_TYPE_EXTRA, CallState.CONFERENCE);
                        intent.putExtra(CustomIntent.IS_CAMERA_AVAILABLE_TYPE_EXTRA, CameraAPI2Manager.getInstance().isCameraAvailable(false));
                        context.startActivity(intent);
                    }
                break;
            default:
                App.getGuiHelper().showConferenceCreatedResult(value);
                mCallType.set(CallTypes.UNKNOWN);
                onCallFinished();
                break;
        }
    }

    @Override
    public void listenerPhoneState(Context context, boolean add) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final int events = add ? PhoneStateListener.LISTEN_CALL_STATE : PhoneStateListener.LISTEN_NONE;
        telephonyManager.listen(mPhoneStateListener, events);
    }

    @Override
    public boolean forgotCallFromBackground() {
        return mIsCallFromBackground.compareAndSet(true, false);
    }

    @Override
    public void handleInvite(String peerId) {
        // With automatic entry off, the request goes out as an event for the UI to accept or
        // refuse.
        if (mAutomaticEntryToConferenceHolder.get()) {
            getJniManager().InvitePeer(peerId);
        } else {
            // it is "Request"
            EventBus.getDefault().post(new EventConferenceEntryRequest(peerId));
        }
    }

    @Override
    public void handleRoleRequest(String peerId, ParticipantRole role) {
        EventBus.getDefault().post(new EventConferenceChangeRoleRequest(peerId, role));
    }

    @Override
    public void handleRoleOffer(String peerId, ParticipantRole role) {
        EventBus.getDefault().post(new EventConferenceRoleOffer(peerId, role));
    }

    @Override
    public void onRejectReceived(String rejectedPeerId) {
        String ownerId = mConferenceOwnerIdHolder.get();
        if (!TextUtils.isEmpty(ownerId) && ownerId.equalsIgnoreCase(rejectedPeerId)
                || (TextUtils.isEmpty(ownerId) && rejectedPeerId.equals(""))) {
            onCallFinished();
        }
    }

    @Override
    public void switchChatShowing(ChatState newState) {
        mChatStateHolder.set(newState);
        mSendStatesToJniHelper.sendConferenceStates();
    }

    @Override
    public ChatState getChatState() {
        return mChatStateHolder.get();
    }

    @Override
    public String getConferenceTopic() {
        if (isConference()) {
            return getJniManager().GetConferenceName();
        } else {
            return mConferenceTopicHolder.get();
        }
    }

    @Override
    public void setConferenceTopic(String newName) {
        mConferenceTopicHolder.set(newName);
    }

    @Override
    public String getLastConferenceOwner() {
        return mLastConferenceOwnerIdHolder.get();
    }

    @Override
    public boolean isConferenceOwner() {
        boolean value = false;
        if (isConference()) {
            String owner = getJniManager().GetConferenceOwner();
            String myProfileId = MyProfile.getMyId();
            value = owner != null && myProfileId != null && owner.equals(myProfileId);
        }
        return value;
    }

    @Override
    public GridLayoutParams getUserGridParams() {
        return mGridLayoutParamsHolder.get();
    }

    @Override
    public void setUserGridParams(GridLayoutParams params) {
        mGridLayoutParamsHolder.set(params);
    }

    @Override
    public boolean isShowUserGrid() {
        return mUserPanelStateHolder.get();
    }

    @Override
    public void setShowUserGridState(boolean isShown) {
        mUserPanelStateHolder.set(isShown);
        mSendStatesToJniHelper.sendConferenceStates();
    }

    @Override
    public UserGridType getShowUserGridType() {
        return mUserGridTypeHolder.get();
    }

    @Override
    public void setShowUserGridType(UserGridType userGridType) {
        mUserGridTypeHolder.set(userGridType);
    }

    @Override
    public boolean isMinimizeUserGridAvailable() {
        return mMinimizeUserGridAvailableHolder.get();
    }

    @Override
    public void setMinimizeUserGridAvailable(boolean isAllowed) {
        mMinimizeUserGridAvailableHolder.set(isAllowed);
    }

    @Override
    public boolean isShowAddUserList() {
        return mShowAddUserListHolder.get();
    }

    @Override
    public void setShowAddUserList(boolean state) {
        mShowAddUserListHolder.set(state);
        mSendStatesToJniHelper.sendConferenceStates();
    }

    @Override
    public boolean canEnterByConferenceId() {
        return App.getAppContext().getResources().getBoolean(R.bool.canEnterByConferenceId);
    }

    @Override
    public boolean isPublicConference() {
        return mPublicConferenceHolder.get();
    }

    @Override
    public void setPublicConference(boolean isPublicConference) {
        mPublicConferenceHolder.set(isPublicConference);
        mSendStatesToJniHelper.sendConferenceStates();
    }

    @Override
    public boolean isConferenceOwnerOnPodium() {
        return mConferenceOwnerPodiumStateHolder.get();
    }

    @Override
    public void setConferenceOwnerPodiumState(boolean isOnPodium) {
        mConferenceOwnerPodiumStateHolder.set(isOnPodium);
    }

    @Override
    public void startManager() {
    }

    @Override
    public void stopManager() {
    }

    @Override
    public void startRinging() {
        getAudio().runAudioTask(new AudioTask(R.raw.tc_ring, AudioManager.STREAM_RING));
        if (getAudio().getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            getVibrationManager().vibrate(IVibrationManager.VibrationType.RING);
        }
    }

    @Override
    public void stopRinging() {
        // Releases the current audio task and stops vibration; it serves ringing and waiting
        // sounds alike.
        getAudio().releaseAudioTask();
        getVibrationManager().stopVibrate();
    }

    private void log(String line) {
        // Writes only when PRINT_LOG is true; while it is false, calls such as the one in
        // incomingBroadcast log nothing.
        if (ConferenceManager.PRINT_LOG) {
            Log.i(ConferenceManager.TAG, "[ConferenceManager]: " + line);
        }
    }

    /**
     * These two types allow an invitation without a peer id in incomingBroadcast.
     */
    private static boolean isMultiStreamCall(int conferenceType) {
        // Converts the raw invite type through InviteConferenceType.getType before comparing it
        // with the two allowed types.
        ConferenceCallback.InviteConferenceType ict = ConferenceCallback.InviteConferenceType.getType(conferenceType);
        return ict == ConferenceCallback.InviteConferenceType.CT_MULTISTREAM
                || ict == ConferenceCallback.InviteConferenceType.CT_INTERCOM;
    }
}
