// Stand-in for the native engine's conferencing server, kept in memory.
package com.vc.jnilib.server;

import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.UserStatus;
import com.vc.jnilib.convention.IConferenceCallback;
import com.vc.jnilib.convention.ILoginCallback;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public final class StandInServer {

    /** The engine logged in to the server: events for its account are handed to it. */
    public interface Client {
        <T> void deliver(Class<T> callbackType, Consumer<T> event);

        /** The server forgot the session (reset, or another engine logged in). */
        void dropped();
    }

    public static final class ConferenceStates {
        public final boolean automaticEntry;
        public final boolean isPublic;
        public final int chatState;
        public final boolean showUserGrid;
        public final boolean showAddUserList;

        public ConferenceStates(boolean automaticEntry, boolean isPublic, int chatState, boolean showUserGrid,
                                boolean showAddUserList) {
            this.automaticEntry = automaticEntry;
            this.isPublic = isPublic;
            this.chatState = chatState;
            this.showUserGrid = showUserGrid;
            this.showAddUserList = showAddUserList;
        }
    }

    private static StandInServer instance;

    private final Map<String, RemotePeer> accounts = new LinkedHashMap<>();
    private final Map<String, Conference> conferences = new LinkedHashMap<>();
    private final Map<Integer, Integer> peerLimits = new HashMap<>();
    private final Set<String> banned = new HashSet<>();
    private int[] conferenceTypes;
    private int rolePublic = 4;
    private int conferenceCounter;
    private ConferenceStates conferenceStates;
    private boolean microphoneMuted;
    private boolean cameraEnabled = true;
    private String[] deviceConfProperties;
    private volatile Client client;
    RemotePeer clientAccount;

    private StandInServer() {
        setConferenceTypes(ConferenceType.P2P, ConferenceType.SYMMETRIC, ConferenceType.ASYMMETRIC, ConferenceType.ROLE);
        setPeerLimit(ConferenceType.P2P, 1);
        setPeerLimit(ConferenceType.SYMMETRIC, 36);
        setPeerLimit(ConferenceType.ASYMMETRIC, 36);
        setPeerLimit(ConferenceType.ROLE, 100);
    }

    public static synchronized StandInServer getInstance() {
        if (instance == null) instance = new StandInServer();
        return instance;
    }

    public static synchronized void reset() {
        Client old = instance == null ? null : instance.client;
        instance = new StandInServer();
        if (old != null) old.dropped();
    }

    public static String encrypt(String password) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String address() { return System.getProperty("vc.standin.address", "127.0.0.1"); }

    public int port() { return Integer.getInteger("vc.standin.port", 4307); }

    static String key(String id) {
        if (id == null) return "";
        int at = id.indexOf('@');
        return (at < 0 ? id : id.substring(0, at)).trim().toLowerCase(Locale.ROOT);
    }

    public synchronized RemotePeer addAccount(String id, String password, String displayName) {
        RemotePeer peer = new RemotePeer(this, id, password == null ? "" : password, displayName == null ? id : displayName);
        accounts.put(key(id), peer);
        return peer;
    }

    public synchronized RemotePeer peer(String id) { return accounts.get(key(id)); }

    public synchronized List<RemotePeer> peers() { return new ArrayList<>(accounts.values()); }

    public synchronized RemotePeer login(Client c, String user, String password, boolean encrypted) {
        RemotePeer peer = peer(user);
        String given = password == null ? "" : password;
        if (peer == null || !(encrypted ? encrypt(peer.password).equalsIgnoreCase(given) : peer.password.equals(given))) {
            return null;
        }
        Client old = client;
        if (old != null && old != c) {
            logout(old);
            old.dropped();
        }
        peer.hangUp();
        client = c;
        clientAccount = peer;
        setStatus(peer, UserStatus.ONLINE);
        return peer;
    }

    public synchronized void logout(Client c) {
        if (client != c || clientAccount == null) return;
        RemotePeer peer = clientAccount;
        client = null;
        clientAccount = null;
        peer.hangUp();
        setStatus(peer, UserStatus.LOGOFF);
    }

    public synchronized String createConference(String ownerId, String name, ConferenceType type) {
        RemotePeer owner = peer(ownerId);
        if (owner == null) return null;
        owner.hangUp();
        return open(owner, name, type).getSid();
    }

    public synchronized Conference conference(String id) {
        if (id != null && id.startsWith(Conference.SID_PREFIX)) id = id.substring(Conference.SID_PREFIX.length());
        return conferences.get(id);
    }

    Conference conferenceOf(RemotePeer peer) {
        for (Conference c : conferences.values()) {
            if (c.members.contains(peer)) return c;
        }
        return null;
    }

    Conference open(RemotePeer owner, String name, ConferenceType type) {
        String id = Integer.toHexString(0x3c0000 + ++conferenceCounter);
        Conference c = new Conference(id, name == null ? "" : name, owner, type);
        conferences.put(id, c);
        join(owner, c);
        return c;
    }

    void join(RemotePeer peer, Conference c) {
        c.members.add(peer);
        if (peer.status == UserStatus.ONLINE) setStatus(peer, UserStatus.BUSY);
    }

    private void free(RemotePeer peer) {
        if (peer.status == UserStatus.BUSY) setStatus(peer, UserStatus.ONLINE);
    }

    void leave(RemotePeer peer, Conference c) {
        c.members.remove(peer);
        if (c.type == ConferenceType.P2P || c.owner == peer) close(c);
        free(peer);
    }

    private void close(Conference c) {
        conferences.remove(c.id);
        for (RemotePeer m : new ArrayList<>(c.members)) {
            tell(m, IConferenceCallback.class, IConferenceCallback::OnCallFinished);
            c.members.remove(m);
            free(m);
        }
        for (RemotePeer a : accounts.values()) {
            if (a.incoming != null && a.incoming.conference == c) {
                a.incoming = null;
                tell(a, IConferenceCallback.class, IConferenceCallback::OnCallFinished);
            }
        }
        for (RemotePeer.Pending p : c.requests) {
            p.from.outgoing = null;
            tell(p.from, IConferenceCallback.class, IConferenceCallback::OnCallFinished);
        }
        c.requests.clear();
    }

    synchronized void setStatus(RemotePeer peer, UserStatus status) {
        if (status == null || peer.status == status) return;
        peer.status = status;
        if (clientAccount != null && peer != clientAccount) {
            String id = peer.getId();
            int code = status.toInt();
            client.deliver(ILoginCallback.class, c -> c.OnPeerStatus(id, code));
        }
    }

    <T> void tell(RemotePeer target, Class<T> type, Consumer<T> event) {
        if (client != null && target == clientAccount) client.deliver(type, event);
    }

    public synchronized void setConferenceTypes(ConferenceType... types) {
        conferenceTypes = new int[types.length];
        for (int i = 0; i < types.length; i++) conferenceTypes[i] = types[i].toInt();
    }

    public synchronized int[] getConferenceTypes() { return conferenceTypes.clone(); }

    public synchronized boolean isAllowed(int type) {
        for (int t : conferenceTypes) {
            if (t == type) return true;
        }
        return false;
    }

    public synchronized void setPeerLimit(ConferenceType type, int limit) { peerLimits.put(type.toInt(), limit); }

    public synchronized int getPeerLimit(int type) { return peerLimits.getOrDefault(type, 0); }

    public synchronized void setRolePublic(int count) { rolePublic = count; }

    public synchronized int getRolePublic() { return rolePublic; }

    public synchronized void setBanned(String peerId, boolean ban) {
        if (ban) banned.add(key(peerId));
        else banned.remove(key(peerId));
    }

    public synchronized boolean isBanned(String peerId) { return banned.contains(key(peerId)); }

    public synchronized void setConferenceStates(ConferenceStates states) { conferenceStates = states; }

    public synchronized ConferenceStates getConferenceStates() { return conferenceStates; }

    public synchronized void setMicrophoneMuted(boolean muted) { microphoneMuted = muted; }

    public synchronized boolean isMicrophoneMuted() { return microphoneMuted; }

    public synchronized void setCameraEnabled(boolean enabled) { cameraEnabled = enabled; }

    public synchronized boolean isCameraEnabled() { return cameraEnabled; }

    public synchronized void setDeviceConfProperties(String... values) { deviceConfProperties = values.clone(); }

    public synchronized String[] getDeviceConfProperties() {
        return deviceConfProperties == null ? null : deviceConfProperties.clone();
    }

    public synchronized void answerRecord(String peerId, boolean accepted) {
        RemotePeer peer = peer(peerId);
        if (peer != null) peer.recordAnswer = accepted;
    }
}
