/*
 * Receives chat-related callbacks from the native layer and relays them as calls on the
 * TrueConfSDK singleton, resolving the sender's display name through LibUtils for chat messages. A
 * private pipeline first filters a message (empty sender, unknown sender while blocking is on, ban
 * list) and checks for empty fields. It then posts the save to the app handler, which writes the
 * message to chat history and opens the matching one-to-one or group chat. Managers and
 * preferences are fetched from App on each use rather than kept in fields.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.hwlib.display.DisplayStateHelper;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.IPreferenceHolder;
import com.vc.jnilib.convention.IChatCallback;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.ChatV2MessageJni;
import com.vc.utils.LibUtils;
import com.vc.utils.log.TraceHelper;
import com.vc.utils.txt.FormatHelper;

/**
 * Extends ContextWrapper so the context passed to the constructor supplies system services such as
 * the vibrator.
 */
public class ChatCallback extends ContextWrapper implements IChatCallback, IClassRegisterTag {

    private static final long[] VIBRATE_PATTERN = new long[]{0, 500, 100, 150, 100, 150};
    private final static String EMPTY_STR = "";
    private static final String TAG = ChatCallback.class.getSimpleName();

    private static final DisplayStateHelper mDisplayStateHelper = new DisplayStateHelper();
    public static boolean skipUpdateChatNotify;
    private boolean isIncomingSlideReceived;

    public ChatCallback(Context base) {
        super(base);
    }

    /**
     * The tag is a fixed string, not taken from this class's name, so renaming the class leaves it
     * unchanged.
     */
    @Override
    public String getTag() {
        return "com.trueconf.videochat.VSJActivityChatHelper";
    }

    /**
     * The peer id is ignored; the answer is the ordinal of the allowed-recording preference, so
     * reordering that enum's constants changes the integer returned.
     */
    @Override
    public int GetVideoRecordState(byte[] peerId) {
        return App.getManagers().getData().getPreferenceHolder().
                getAllowVideoRecordingType().ordinal();
    }

    /**
     * Forwards sender id, resolved display name, text and recipient id straight to the SDK
     * listener.
     */
    @Override
    public void OnChatMessageReceived(ChatV2MessageJni msg) {
        String fromPeerId = msg.getPeerId();
        String toPeerId = msg.getToPeerId();
        TrueConfSDK.getInstance().onChatMessageReceived(fromPeerId, LibUtils.getInstance().getDisplayName(fromPeerId), msg.getText(), toPeerId);
    }

    /**
     * Checks run in order, and the first match returns true: an empty or null sender, then an
     * unknown sender while blocking is on, then the native ban list. Debug builds trace the peer
     * id at each drop.
     */
    private boolean isNeedDropMessage(String fromPeerId) {
        if (TextUtils.isEmpty(fromPeerId)) {
            if (App.getConfig().isDebug) {
                TraceHelper.printTraceMethodName("peerId=" + fromPeerId);
            }
            return true;
        }

        // Because of && short-circuiting, the address-book lookup runs only when the block
        // preference is set.
        if (getPreferenceHolder().isBlockUnknownSourceMsg()
                && !MyProfile.getContacts().isPeerInAb(fromPeerId)) {
            if (App.getConfig().isDebug) {
                TraceHelper.printTraceMethodName("peerId=" + fromPeerId);
            }
            return true;
        }

        if (getJniManager().IsInBanListWithLog(fromPeerId)) {
            if (App.getConfig().isDebug) {
                TraceHelper.printTraceMethodName("peerId=" + fromPeerId);
            }
            return true;
        }

        return false;
    }

    /**
     * Same forwarding as the message-object overload; the timestamp is not passed on.
     */
    @Override
    public void OnChatMessageReceived(String fromPeerId, String chatMessage,
                                      String toPeerId, long timestamp) {
        TrueConfSDK.getInstance().onChatMessageReceived(fromPeerId, LibUtils.getInstance().getDisplayName(fromPeerId), chatMessage, toPeerId);
    }

    @Override
    public void OnChatMessageRequest(byte[] peerId_ba) {
    }

    @Override
    public void OnChatGroupMessageRequest() {
    }

    private void onNewMessageReceived(final String fromPeerId,
                                      final String chatMessage,
                                      final String toPeerId,
                                      final boolean isMultiRecipient,
                                      final String chatId,
                                      final long timestamp) {

        if (App.getConfig().isDebug) {
            TraceHelper.printTraceMethodName();
        }

        // group messages without a chat id are ignored
        if (chatId.isEmpty() && isMultiRecipient)
            return;
        if (App.getConfig().isShowChatMessages) {
            // The logged preview is capped at 50 characters: a 120-character message logs its
            // first 50, while a 30-character one is logged whole.
            String msg = chatMessage.length() < 50 ? chatMessage : chatMessage.substring(0, 50);
            Log.e(TAG,
                    "OnChatMessageReceived. fromPeerId=" + fromPeerId + " toPeerId="
                            + toPeerId + " msg length=" + chatMessage.length() + "msg html = " + msg);
        }

        // Filtering runs before the emptiness check, so an empty sender is already dropped here;
        // the later check adds only the recipient and text tests.
        if (isNeedDropMessage(fromPeerId)) {
            return;
        }

        if (App.getConfig().isShowChatMessages) {
            Log.e(TAG, "OnChatMessageReceived. length=" + chatMessage.length());
        }

        if (TextUtils.isEmpty(fromPeerId) || TextUtils.isEmpty(toPeerId)
                || TextUtils.isEmpty(chatMessage)) {
            return;
        }

        // Saving is deferred to the app handler; the parameters are final so that the anonymous
        // Runnable can capture them.
        App.getHandler().post(new Runnable() {
            @Override
            public void run() {
                saveMessage(fromPeerId, toPeerId, chatMessage, isMultiRecipient, chatId, timestamp);
            }
        });

    }

    /**
     * Both ends are inclusive: (10, 20, 20) and (10, 20, 10) give true and (10, 20, 21) gives
     * false; if low exceeds high, no n matches.
     */
    public static boolean intervallContains(long low, long high, long n) {
        return n >= low && n <= high;
    }

    /**
     * History is written first, then the chat is opened. A group chat is opened by chatId with the
     * name from the conference manager; otherwise a one-to-one chat is keyed by the local user's
     * id and the sender.
     */
    private void saveMessage(final String fromPeerId, final String toPeerId,
                             final String chatMessage, boolean isMultiRecipient, String chatId,
                             long timestamp) {

        App.getManagers().getData().getChatDbManager().addMsgToHistory(fromPeerId, toPeerId, chatMessage, null, true,
                false, false, isMultiRecipient, chatId);

        if (isMultiRecipient) {
            String chatName = getConferenceManager().getGroupChatName();
            App.getManagers().getData().getChatDbManager().openChat(MyProfile.getMyId(), fromPeerId, chatId, chatName);
        } else {
            App.getManagers().getData().getChatDbManager().openChat(MyProfile.getMyId(), fromPeerId);

        }

    }

    private Vibrator getVibrator() {
        return (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Each accessor goes through App.getManagers() on every call, so it returns whatever manager
     * App holds at that moment.
     */
    private IConferenceManager getConferenceManager() {
        return App.getManagers().getAppLogic().getConferenceManager();
    }

    private JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }

    private IPreferenceHolder getPreferenceHolder() {
        return App.getManagers().getData().getPreferenceHolder();
    }

    @Override
    public void OnSlideShowPlay(byte[] peerId_ba, byte[] _imageUrl, byte[] _imgType, byte[] _description
            , int width, int height, int slidesCount, int currentSlideNum) {
    }

    @Override
    public void OnSlideShowStop(byte[] peerId_ba) {
    }

    /**
     * The sender id arrives as UTF-8 bytes and is decoded before the SDK is told of the recording
     * request; unlike chat messages, no display name is resolved here.
     */
    @Override
    public void OnRecordRequestReceived(byte[] fromPeerId_ba) {
        String fromPeerId = FormatHelper.fromUTF8(fromPeerId_ba);
        TrueConfSDK.getInstance().recordRequest(fromPeerId);
    }
}
