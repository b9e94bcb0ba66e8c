/*
 * Call progress states that CallActivity maps to a fragment, the panel or closing.
 */
package com.vc.data.enums;

public enum CallState {
    IDLE, PLACE_CALL, RECEIVE_CALL, CONFERENCE
}
