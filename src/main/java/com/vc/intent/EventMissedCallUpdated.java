/*
 * A mutable event whose missed-call peer id stays null until it is set.
 */
package com.vc.intent;

public class EventMissedCallUpdated {
    private String missedCallFrom;

    public void setMissedCallFrom(String peerId) {
        missedCallFrom = peerId;
    }

    public String getMissedCallFrom() {
        return missedCallFrom;
    }
}
