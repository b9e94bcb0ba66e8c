/*
 * Reads five conference flags from the conference manager and pushes them to the engine in one
 * SetConferenceStates call, sending the chat state as its enum ordinal.
 */
package com.vc.jnilib;

import com.vc.app.App;
import com.vc.interfaces.IConferenceManager;

public class SendStatesToJniHelper {
    public void sendConferenceStates() {
        IConferenceManager manager = App.getManagers().getAppLogic().getConferenceManager();
        App.getManagers().getAppLogic().getJniManager().SetConferenceStates(manager.isAutomaticEntryToConference(),
                manager.isPublicConference(), manager.getChatState().ordinal(), manager.isShowUserGrid(),
                manager.isShowAddUserList());
    }
}
