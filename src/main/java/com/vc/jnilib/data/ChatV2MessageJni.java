/*
 * An immutable chat message from the engine, delivered through
 * IChatCallback.OnChatMessageReceived. It holds the sender and recipient peer ids, the text and a
 * multi-recipient flag, all set once by the constructor.
 */
package com.vc.jnilib.data;

public class ChatV2MessageJni {
    private final String peerId;
    private final String toPeerId;
    private final String text;
    private final boolean multiRecipient;

    public ChatV2MessageJni(String peerId, String toPeerId, String text, boolean multiRecipient) {
        this.peerId = peerId;
        this.toPeerId = toPeerId;
        this.text = text;
        this.multiRecipient = multiRecipient;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getToPeerId() {
        return toPeerId;
    }

    public String getText() {
        return text;
    }

    public boolean isMultiRecipient() {
        return multiRecipient;
    }
}
