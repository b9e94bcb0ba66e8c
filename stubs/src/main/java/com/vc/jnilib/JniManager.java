// Stand-in for the native media engine: runs the engine's state machine against the in-memory StandInServer.
package com.vc.jnilib;

import android.os.Handler;
import android.os.Looper;

import com.vc.data.enums.CallRejectCause;
import com.vc.data.enums.ConferenceType;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.jnilib.convention.IConferenceCallback;
import com.vc.jnilib.convention.ILoginCallback;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.server.Conference;
import com.vc.jnilib.server.RemotePeer;
import com.vc.jnilib.server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.Consumer;

public class JniManager implements JniMethodConvention {
    private volatile IClassRegisterTag[] callbacks = new IClassRegisterTag[0];
    private volatile int state;
    private volatile RemotePeer me;
    private String logDir;
    private PrintWriter logWriter;
    private int logLevel;

    private final StandInServer.Client client = new StandInServer.Client() {
        @Override
        public <T> void deliver(Class<T> callbackType, Consumer<T> event) {
            new Handler(Looper.getMainLooper()).post(() -> {
                for (IClassRegisterTag c : callbacks) {
                    if (callbackType.isInstance(c)) {
                        event.accept(callbackType.cast(c));
                        return;
                    }
                }
            });
        }

        @Override
        public void dropped() {
            me = null;
            if (state > 1) state = 1;
        }
    };

    private void toLogin(Consumer<ILoginCallback> event) { client.deliver(ILoginCallback.class, event); }

    private void toConference(Consumer<IConferenceCallback> event) { client.deliver(IConferenceCallback.class, event); }

    private static StandInServer server() { return StandInServer.getInstance(); }

    private void dropSession() {
        if (me != null) {
            me = null;
            server().logout(client);
        }
    }

    private int phase() {
        RemotePeer p = me;
        if (state < 3 || p == null) return state;
        if (p.getConference() != null) return 5;
        return p.getIncomingKind() != null || p.getOutgoingTo() != null ? 4 : 3;
    }

    private Conference current() {
        RemotePeer p = me;
        return p == null ? null : server().conference(p.getConference());
    }

    public synchronized boolean Start(String logDir, IClassRegisterTag[] callbacks) {
        dropSession();
        this.callbacks = callbacks == null ? new IClassRegisterTag[0] : callbacks.clone();
        this.logDir = logDir;
        state = 1;
        log("Start");
        return true;
    }

    public synchronized void Stop() {
        log("Stop");
        dropSession();
        state = 0;
        callbacks = new IClassRegisterTag[0];
        closeLog();
    }

    public synchronized boolean ConnectToServer(String servers) {
        log("ConnectToServer");
        if (state == 0) return false;
        if (me != null) toLogin(ILoginCallback::OnLogout);
        dropSession();
        StandInServer server = server();
        String firstHost = null;
        int firstPort = server.port();
        for (String entry : (servers == null ? "" : servers).split("[,;]")) {
            entry = entry.trim();
            if (entry.isEmpty()) continue;
            int colon = entry.lastIndexOf(':');
            String host = colon < 0 ? entry : entry.substring(0, colon).trim();
            int port = colon < 0 ? server.port() : parsePort(entry.substring(colon + 1).trim());
            if (firstHost == null) {
                firstHost = host;
                firstPort = port < 0 ? server.port() : port;
            }
            if (host.equalsIgnoreCase(server.address()) && port == server.port()) {
                state = 2;
                toLogin(c -> c.OnServerStatus(true, host, port));
                return true;
            }
        }
        state = 1;
        String host = firstHost == null ? "" : firstHost;
        int port = firstPort;
        toLogin(c -> c.OnServerStatus(false, host, port));
        return true;
    }

    private static int parsePort(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public synchronized boolean Login(String user, String pwd, boolean encryptPassword) {
        log("Login");
        if (state < 2) return false;
        dropSession();
        state = 2;
        RemotePeer p = server().login(client, user, pwd, encryptPassword);
        if (p == null) {
            toLogin(c -> c.OnLoginResult(1, ""));
            return true;
        }
        me = p;
        state = 3;
        String id = p.getId();
        toLogin(c -> c.OnLoginResult(0, id));
        for (RemotePeer other : server().peers()) {
            if (other == p) continue;
            String otherId = other.getId();
            int status = other.getStatus().toInt();
            toLogin(c -> c.OnPeerStatus(otherId, status));
        }
        return true;
    }

    public synchronized boolean Logout() {
        log("Logout");
        if (phase() < 3) return false;
        dropSession();
        state = 2;
        toLogin(ILoginCallback::OnLogout);
        return true;
    }

    public synchronized String GetMyId() {
        log("GetMyId");
        RemotePeer p = me;
        return p == null ? "" : p.getId();
    }

    public synchronized int GetFSMState() {
        log("GetFSMState");
        return phase();
    }

    public synchronized String GetDisplayName(String peerId) {
        log("GetDisplayName");
        if (peerId == null || peerId.isEmpty()) return "";
        RemotePeer p = server().peer(peerId);
        return p == null ? peerId : p.getDisplayName();
    }

    public synchronized boolean SendChatMessage(String toPeerId, String message) {
        log("SendChatMessage");
        return phase() >= 3 && me.sendChat(toPeerId, message);
    }

    public synchronized boolean SendGroupChatMessage(String message, String conferenceSID) {
        log("SendGroupChatMessage");
        Conference c = current();
        boolean same = c != null && (c.getSid().equals(conferenceSID) || c.getId().equals(conferenceSID));
        return same && me.sendGroupChat(message);
    }

    public synchronized boolean MakeCallP2P(String peerId, boolean isVoiceCall) {
        log("MakeCallP2P");
        if (phase() != 3) return false;
        if (me.call(peerId, isVoiceCall)) return true;
        String id = peerId == null ? "" : peerId;
        toConference(c -> {
            c.OnRejectReceived(id);
            c.OnCallFinished();
        });
        return false;
    }

    public synchronized boolean MakeConferenceRoom(int type, boolean isPrivate, String[] peerIds, String name, String password) {
        log("MakeConferenceRoom");
        if (phase() != 3) return false;
        String[] ids = peerIds == null ? new String[0] : peerIds;
        StandInServer server = server();
        int result = !server.isAllowed(type) ? 1 : ids.length > server.getPeerLimit(type) ? 2 : 0;
        toConference(c -> c.OnConferenceCreated(result));
        if (result != 0) return true;
        server.createConference(me.getId(), name, ConferenceType.getType(type));
        for (String id : ids) me.letIn(id);
        toConference(IConferenceCallback::OnConferenceStarted);
        return true;
    }

    public synchronized int JoinConference(String conferenceId) {
        log("JoinConference");
        if (phase() < 3) return CallRejectCause.NOT_LOGGED_IN.toInt();
        if (phase() != 3) return CallRejectCause.BUSY.toInt();
        if (!me.join(conferenceId)) {
            toConference(IConferenceCallback::OnCallFinished);
            return CallRejectCause.CONFERENCE_NOT_FOUND.toInt();
        }
        toConference(IConferenceCallback::OnConferenceStarted);
        return CallRejectCause.JOIN_OK.toInt();
    }

    public synchronized boolean InviteRequest(String peerId) {
        log("InviteRequest");
        if (phase() != 3) return false;
        RemotePeer owner = server().peer(peerId);
        Conference c = owner == null ? null : server().conference(owner.getConference());
        return c != null && c.getOwner().equals(owner.getId()) && me.askToEnter(c.getSid());
    }

    public synchronized boolean InviteAccept() {
        log("InviteAccept");
        if (phase() != 4 || me.getIncomingKind() == null) return false;
        toConference(IConferenceCallback::OnConferenceStarted);
        return me.accept();
    }

    public synchronized boolean InvitePeer(String peerId) {
        log("InvitePeer");
        return phase() == 5 && me.letIn(peerId);
    }

    public synchronized boolean RejectPeer(String peerId) {
        log("RejectPeer");
        boolean ringing = phase() >= 3 && me.getIncomingKind() != null;
        if (!ringing && phase() >= 3 && me.rejectEntry(peerId)) return true;
        toConference(IConferenceCallback::OnCallFinished);
        return ringing && me.reject();
    }

    public synchronized boolean HangupStack(boolean hangupAll) {
        log("HangupStack");
        toConference(IConferenceCallback::OnCallFinished);
        return phase() >= 4 && me.hangUp();
    }

    public synchronized String GetConferenceSID() {
        log("GetConferenceSID");
        return current() == null ? "" : current().getSid();
    }

    public synchronized String GetConferenceName() {
        log("GetConferenceName");
        return current() == null ? "" : current().getName();
    }

    public synchronized String GetConferenceOwner() {
        log("GetConferenceOwner");
        return current() == null ? "" : current().getOwner();
    }

    public synchronized int GetConferenceType() {
        log("GetConferenceType");
        Conference c = current();
        return c == null ? -1 : c.getType() == ConferenceType.P2P ? 0 : 1;
    }

    public synchronized int GetConferenceSubType() {
        log("GetConferenceSubType");
        ConferenceType type = current() == null ? ConferenceType.UNKNOWN : current().getType();
        return type == ConferenceType.ASYMMETRIC ? 0 : type == ConferenceType.SYMMETRIC ? 1 : type == ConferenceType.ROLE ? 2 : -1;
    }

    public synchronized int[] GetConferenceTypes() {
        log("GetConferenceTypes");
        return server().getConferenceTypes();
    }

    public synchronized int GetConferencePeerLimit(int type) {
        log("GetConferencePeerLimit");
        return server().getPeerLimit(type);
    }

    public synchronized int GetConferenceRolePublic() {
        log("GetConferenceRolePublic");
        return server().getRolePublic();
    }

    public synchronized void SetConferenceStates(boolean automaticEntry, boolean isPublic, int chatState,
                                                 boolean showUserGrid, boolean showAddUserList) {
        log("SetConferenceStates");
        server().setConferenceStates(new StandInServer.ConferenceStates(automaticEntry, isPublic, chatState,
                showUserGrid, showAddUserList));
    }

    public synchronized boolean IsInBanListWithLog(String peerId) {
        log("IsInBanListWithLog");
        return server().isBanned(peerId);
    }

    public synchronized void AcceptRecordRequest(String peerId) {
        log("AcceptRecordRequest");
        server().answerRecord(peerId, true);
    }

    public synchronized void RejectRecordRequest(String peerId) {
        log("RejectRecordRequest");
        server().answerRecord(peerId, false);
    }

    public synchronized void MuteMicrophone(boolean mute) {
        log("MuteMicrophone");
        server().setMicrophoneMuted(mute);
    }

    public synchronized void SetCameraState(boolean enabled) {
        log("SetCameraState");
        server().setCameraEnabled(enabled);
    }

    public synchronized void SendDeviceConfProperties(String conferenceDuration, String useCameraSetDisplayOrientation,
                                                      String reserved) {
        log("SendDeviceConfProperties");
        server().setDeviceConfProperties(conferenceDuration, useCameraSetDisplayOrientation, reserved);
    }

    public synchronized void FileLogSetLevels(int androidLevel, int jniLevel) {
        logLevel = Math.max(androidLevel, jniLevel);
        if (logLevel <= 0) {
            closeLog();
            return;
        }
        if (logWriter == null && logDir != null) {
            File dir = new File(logDir);
            dir.mkdirs();
            try {
                logWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, "engine.log"), true),
                        StandardCharsets.UTF_8), true);
            } catch (IOException e) {
                logWriter = null;
            }
        }
        log("FileLogSetLevels");
    }

    public synchronized void FileLogClose() {
        log("FileLogClose");
        closeLog();
    }

    private void log(String method) {
        if (logWriter == null) return;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date());
        logWriter.println(time + " [" + logLevel + "] " + method);
    }

    private void closeLog() {
        if (logWriter != null) logWriter.close();
        logWriter = null;
    }
}
