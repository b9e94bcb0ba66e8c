/*
 * Static holders shared across the program: the application context and handler, one Config, one
 * GuiHelper and a lazily built Managers. connectToServer chooses between the host list given
 * through setHosts and the connection handler's own choice.
 */
package com.vc.app;

import android.content.Context;
import android.text.TextUtils;

import com.vc.gui.GuiHelper;
import com.vc.gui.activities.CallActivity;
import com.vc.model.ActivitySwitcher;
import com.vc.security.LightHandler;

public class App {
    public static Context AppContext;
    public static LightHandler handler;
    private static final Config config = new Config();
    private static final GuiHelper guiHelper = new GuiHelper();
    private static Managers managers;
    private static String hosts;

    public static Context getAppContext() {
        return AppContext;
    }

    public static LightHandler getHandler() {
        return handler;
    }

    /**
     * Synchronized so that concurrent first callers get one instance. It is built from AppContext
     * as it is at that moment, so AppContext must be assigned before the first call, and
     * reassigning it later does not reach Managers.
     */
    public static synchronized Managers getManagers() {
        if (null == managers) {
            managers = new Managers(AppContext);
        }
        return managers;
    }

    public static void setHosts(String newHosts) {
        hosts = newHosts;
    }

    /**
     * Connects to the hosts given to start, or else to the saved server.
     */
    public static void connectToServer() {
        // TextUtils.isEmpty is true for both null and a zero-length string, so clearing hosts with
        // either value falls back to updateServerConnection.
        if (TextUtils.isEmpty(hosts)) {
            getManagers().getAppLogic().getConnectionChangesHandler().updateServerConnection();
        } else {
            getManagers().getAppLogic().getJniManager().ConnectToServer(hosts);
        }
    }

    public static Config getConfig() {
        return config;
    }

    public static GuiHelper getGuiHelper() {
        return guiHelper;
    }

    /**
     * Both activity types open the call screen.
     */
    public static Class<CallActivity> getActivity(ActivitySwitcher.ActivityType type) {
        return CallActivity.class;
    }
}
