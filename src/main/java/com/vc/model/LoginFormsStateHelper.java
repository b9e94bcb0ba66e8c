/*
 * Holds a select-server flag in a volatile field, so it is visible across threads.
 */
package com.vc.model;

public class LoginFormsStateHelper {
    private volatile boolean selectServer;

    public void setSelectServer(boolean selectServer) {
        this.selectServer = selectServer;
    }
}
