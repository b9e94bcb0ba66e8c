/*
 * Declares the login events the engine raises: server connection, login result, logout and peer
 * status; LoginCallback implements them.
 */
package com.vc.jnilib.convention;

public interface ILoginCallback {
    void OnServerStatus(boolean connected, String server, int port);

    /**
     * result: 0 logged in, 1 wrong login or password, 2 not connected to a server.
     */
    void OnLoginResult(int result, String peerId);

    void OnLogout();

    void OnPeerStatus(String peerId, int status);
}
