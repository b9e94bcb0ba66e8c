/*
 * Turns a contact id into a call through the shared conference manager and returns the manager's
 * boolean result unchanged.
 */
package com.vc.gui.logic.actions;

import android.content.Context;

import com.vc.app.App;
import com.vc.interfaces.IConferenceManager;

public class ContactActions {
    /**
     * A conference id is joined; a peer is called.
     */
    public static boolean makeCall(Context context, String id, boolean isVoiceCall, boolean isConference) {
        IConferenceManager conferenceManager = App.getManagers().getAppLogic().getConferenceManager();
        if (isConference) {
            // isVoiceCall is not passed on when joining, so it has no effect for conferences.
            return conferenceManager.joinByConferenceId(context, id);
        }
        return conferenceManager.call(context, id, "", isVoiceCall);
    }
}
