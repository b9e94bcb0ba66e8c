/*
 * An immutable event carrying a seconds count, set once at construction.
 */
package com.vc.intent;

public class EventConferenceFinish {
    private final int seconds;

    public EventConferenceFinish(int seconds) {
        this.seconds = seconds;
    }

    public int getSeconds() {
        return seconds;
    }
}
