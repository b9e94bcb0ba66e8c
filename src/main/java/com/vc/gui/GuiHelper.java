/*
 * Turns a conference-creation result into a short toast. Each of the two explicit failure causes
 * has its own message, and every other value falls to the generic error text.
 */
package com.vc.gui;

import com.vc.data.enums.JniConferenceCreatedResult;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.videochat.R;

public class GuiHelper {
    public void showConferenceCreatedResult(JniConferenceCreatedResult.Values result) {
        // A null result throws NullPointerException at the switch.
        switch (result) {
            case CONFERENCE_TYPE_NOT_ALLOWED:
                AlertGenerator.showToast(R.string.conf_create_type_not_allowed);
                break;
            case CONFERENCE_PEER_LIMIT_EXCEEDED:
                AlertGenerator.showToast(R.string.conf_create_peer_limit_exceeded);
                break;
            default:
                AlertGenerator.showToast(R.string.conf_create_error);
                break;
        }
    }
}
