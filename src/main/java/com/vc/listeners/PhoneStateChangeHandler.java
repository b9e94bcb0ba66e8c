/*
 * Keeps the last phone call state reported by the telephony service in a volatile field that any
 * thread can read through isCallStateIdle. A single lazily made instance is shared, created under
 * the class lock.
 */
package com.vc.listeners;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Follows the GSM call state.
 */
public class PhoneStateChangeHandler extends PhoneStateListener {
    private static PhoneStateChangeHandler instance;
    private volatile int callState = TelephonyManager.CALL_STATE_IDLE;

    public static synchronized PhoneStateChangeHandler getInstance() {
        if (null == instance) {
            instance = new PhoneStateChangeHandler();
        }
        return instance;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        callState = state;
    }

    public boolean isCallStateIdle() {
        return callState == TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * Forces the idle state without any telephony event.
     */
    public void resetToIdle() {
        callState = TelephonyManager.CALL_STATE_IDLE;
    }
}
