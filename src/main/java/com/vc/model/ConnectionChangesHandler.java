/*
 * Reads the saved server from preferences and hands it to the engine's ConnectToServer.
 */
package com.vc.model;

import com.vc.app.App;

public class ConnectionChangesHandler {
    /**
     * Connects the engine to the saved server.
     */
    public void updateServerConnection() {
        String server = App.getManagers().getData().getPreferenceHolder().getServerIp();
        App.getManagers().getAppLogic().getJniManager().ConnectToServer(server);
    }
}
