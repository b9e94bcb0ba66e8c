/*
 * CallActivity implements this contract and registers it with the SDK to answer calls.
 */
package com.vc.gui.activities.contract;

public interface CallEventObserver {
    /**
     * action: 0 accepts the call, 1 rejects it.
     */
    boolean apply(int action);
}
