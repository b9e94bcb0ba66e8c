package com.vc.model;

import com.vc.app.App;
import com.vc.data.preference.PreferencesManager;

public class ConnectionChangesHandler {
    /**
     * Connects the engine to the saved server.
     */
    public void updateServerConnection() {
        String server = new PreferencesManager(App.getAppContext()).getServerIp();
        App.getManagers().getAppLogic().getJniManager().ConnectToServer(server);
    }
}
