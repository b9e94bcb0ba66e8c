/*
 * Declares the engine's chat, slide show and recording request events. Most pass peer ids and
 * slide strings as raw byte arrays, while one message overload takes strings and another takes a
 * ChatV2MessageJni.
 */
package com.vc.jnilib.convention;

import com.vc.jnilib.data.ChatV2MessageJni;

public interface IChatCallback {
    int GetVideoRecordState(byte[] peerId);

    void OnChatMessageReceived(ChatV2MessageJni msg);

    void OnChatMessageReceived(String fromPeerId, String chatMessage, String toPeerId, long timestamp);

    void OnChatMessageRequest(byte[] peerId_ba);

    void OnChatGroupMessageRequest();

    void OnSlideShowPlay(byte[] peerId_ba, byte[] _imageUrl, byte[] _imgType, byte[] _description,
                         int width, int height, int slidesCount, int currentSlideNum);

    void OnSlideShowStop(byte[] peerId_ba);

    void OnRecordRequestReceived(byte[] fromPeerId_ba);
}
