/*
 * Two runtime flags shared through App.getConfig; both start false.
 */
package com.vc.app;

public class Config {
    public boolean isDebug = false;
    public boolean isShowChatMessages = false;
}
