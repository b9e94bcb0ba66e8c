// Stand-in for the native engine's server: one account and what a remote peer using it does.
package com.vc.jnilib.server;

import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.ParticipantRole;
import com.vc.data.enums.UserStatus;
import com.vc.data.enums.VideoRecordingType;
import com.vc.jnilib.convention.IChatCallback;
import com.vc.jnilib.convention.IConferenceCallback;
import com.vc.jnilib.data.ChatV2MessageJni;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class RemotePeer {

    public enum Kind { CALL, INVITATION, ENTRY_REQUEST }

    static final class Pending {
        final Kind kind;
        final RemotePeer from;
        final RemotePeer to;
        final Conference conference;
        final boolean voice;

        Pending(Kind kind, RemotePeer from, RemotePeer to, Conference conference, boolean voice) {
            this.kind = kind;
            this.from = from;
            this.to = to;
            this.conference = conference;
            this.voice = voice;
        }
    }

    final StandInServer server;
    private final String id;
    final String password;
    private final String displayName;
    volatile UserStatus status = UserStatus.ONLINE;
    volatile Pending incoming;
    volatile Pending outgoing;
    volatile Boolean recordAnswer;
    private volatile Boolean answer;
    private final List<ChatV2MessageJni> messages = new ArrayList<>();

    RemotePeer(StandInServer server, String id, String password, String displayName) {
        this.server = server;
        this.id = id;
        this.password = password;
        this.displayName = displayName;
    }

    boolean matches(String peerId) { return StandInServer.key(id).equals(StandInServer.key(peerId)); }

    private boolean isBusy() { return incoming != null || outgoing != null || server.conferenceOf(this) != null; }

    private boolean canRing(RemotePeer to) {
        return to != null && to != this && to.status.toInt() >= UserStatus.ONLINE.toInt() && !to.isBusy();
    }

    private void tell(RemotePeer target, Consumer<IConferenceCallback> event) {
        server.tell(target, IConferenceCallback.class, event);
    }

    public boolean call(String toId, boolean isVoice) {
        synchronized (server) {
            RemotePeer to = server.peer(toId);
            if (!canRing(to) || isBusy()) {
                answer = false;
                return false;
            }
            ring(new Pending(Kind.CALL, this, to, null, isVoice));
            return true;
        }
    }

    public String inviteToConference(String toId, int conferenceType) {
        synchronized (server) {
            hangUp();
            Conference c = server.open(this, displayName, ConferenceType.getType(conferenceType));
            RemotePeer to = server.peer(toId);
            if (canRing(to)) ring(new Pending(Kind.INVITATION, this, to, c, false));
            return c.getSid();
        }
    }

    private void ring(Pending p) {
        answer = null;
        if (p.kind == Kind.CALL) outgoing = p;
        p.to.incoming = p;
        int type = p.conference == null || p.conference.type == ConferenceType.P2P ? 0 : 1;
        tell(p.to, c -> c.OnInviteReceived(id, type, p.voice));
    }

    /** Accepts what rings this account, or else lets in the first peer asking to enter its conference. */
    public boolean accept() {
        synchronized (server) {
            Pending p = incoming;
            if (p == null) {
                Conference c = server.conferenceOf(this);
                Pending request = c == null || c.owner != this ? null : c.request(null);
                return request != null && letIn(request.from.id);
            }
            incoming = null;
            p.from.answer = true;
            if (p.kind == Kind.CALL) {
                p.from.outgoing = null;
                tell(p.from, c -> {
                    c.OnPeerAccepted(id);
                    c.OnConferenceStarted();
                });
                server.join(this, server.open(p.from, "", ConferenceType.P2P));
            } else {
                tell(p.from, c -> c.OnPeerAccepted(id));
                server.join(this, p.conference);
            }
            return true;
        }
    }

    /** Rejects what rings this account, or else the first peer asking to enter its conference. */
    public boolean reject() { return refuse(false, null); }

    /** Leaves what rings this account unanswered until the server gives up on it. */
    public boolean letRingOut() { return refuse(true, null); }

    public boolean rejectEntry(String peerId) { return peerId != null && refuse(false, peerId); }

    private boolean refuse(boolean timeout, String requester) {
        synchronized (server) {
            Pending p = requester == null ? incoming : null;
            if (p != null) {
                incoming = null;
            } else {
                Conference c = server.conferenceOf(this);
                p = c == null || c.owner != this ? null : c.request(requester);
                if (p == null) return false;
                c.requests.remove(p);
            }
            p.from.answer = false;
            boolean ends = p.kind != Kind.INVITATION;
            if (ends) p.from.outgoing = null;
            tell(p.from, c -> {
                if (timeout) c.OnRejectByTimeout(id);
                else c.OnRejectReceived(id);
                if (ends) c.OnCallFinished();
            });
            return true;
        }
    }

    /** Cancels this account's call or entry request, rejects what rings it, leaves its conference. */
    public boolean hangUp() {
        synchronized (server) {
            boolean any = false;
            Pending p = outgoing;
            if (p != null) {
                outgoing = null;
                any = true;
                if (p.kind == Kind.CALL) {
                    p.to.incoming = null;
                    tell(p.to, IConferenceCallback::OnCallFinished);
                } else {
                    p.conference.requests.remove(p);
                }
            }
            if (incoming != null) any |= refuse(false, null);
            Conference c = server.conferenceOf(this);
            if (c != null) {
                server.leave(this, c);
                any = true;
            }
            return any;
        }
    }

    public boolean askToEnter(String conferenceId) {
        synchronized (server) {
            Conference c = server.conference(conferenceId);
            if (c == null || c.type == ConferenceType.P2P || isBusy()) return false;
            answer = null;
            outgoing = new Pending(Kind.ENTRY_REQUEST, this, c.owner, c, false);
            c.requests.add(outgoing);
            tell(c.owner, e -> e.OnEntryRequest(id));
            return true;
        }
    }

    /** Lets in a peer that asked to enter this account's conference, or else invites it there. */
    public boolean letIn(String peerId) {
        synchronized (server) {
            Conference c = server.conferenceOf(this);
            if (c == null) return false;
            Pending p = c.request(peerId);
            if (p == null) {
                RemotePeer to = server.peer(peerId);
                if (!canRing(to)) return false;
                ring(new Pending(Kind.INVITATION, this, to, c, false));
                return true;
            }
            c.requests.remove(p);
            p.from.outgoing = null;
            p.from.answer = true;
            tell(p.from, IConferenceCallback::OnConferenceStarted);
            server.join(p.from, c);
            return true;
        }
    }

    public boolean join(String conferenceId) {
        synchronized (server) {
            Conference c = server.conference(conferenceId);
            if (c == null || c.type == ConferenceType.P2P || isBusy()) return false;
            server.join(this, c);
            return true;
        }
    }

    public boolean requestRole(ParticipantRole role) { return role(role, false); }

    public boolean offerRole(ParticipantRole role) { return role(role, true); }

    private boolean role(ParticipantRole role, boolean offer) {
        synchronized (server) {
            Conference c = server.conferenceOf(this);
            if (c == null || role == null) return false;
            int code = role.toInt();
            for (RemotePeer m : c.members) {
                if (m == this) continue;
                tell(m, e -> {
                    if (offer) e.OnRoleOffer(id, code);
                    else e.OnRoleRequest(id, code);
                });
            }
            return true;
        }
    }

    /** Asks the logged-in engine's user to allow recording; the answer shows in getRecordAnswer(). */
    public boolean askToRecord() {
        synchronized (server) {
            RemotePeer to = server.clientAccount;
            if (to == null || to == this) return false;
            recordAnswer = null;
            byte[] peerId = id.getBytes(StandardCharsets.UTF_8);
            server.tell(to, IChatCallback.class, c -> {
                int state = c.GetVideoRecordState(peerId);
                if (state == VideoRecordingType.ASK.ordinal()) c.OnRecordRequestReceived(peerId);
                else server.answerRecord(id, state == VideoRecordingType.ACCEPT.ordinal());
            });
            return true;
        }
    }

    public boolean sendChat(String toId, String text) {
        synchronized (server) {
            RemotePeer to = server.peer(toId);
            if (to == null || text == null) return false;
            long now = System.currentTimeMillis();
            String toPeer = to.id;
            if (to == server.clientAccount) {
                server.tell(to, IChatCallback.class, c -> c.OnChatMessageReceived(id, text, toPeer, now));
            } else {
                to.messages.add(new ChatV2MessageJni(id, toPeer, text, false));
            }
            return true;
        }
    }

    public boolean sendGroupChat(String text) {
        synchronized (server) {
            Conference c = server.conferenceOf(this);
            if (c == null || text == null) return false;
            ChatV2MessageJni msg = new ChatV2MessageJni(id, c.getSid(), text, true);
            for (RemotePeer m : c.members) {
                if (m == this) continue;
                if (m == server.clientAccount) server.tell(m, IChatCallback.class, e -> e.OnChatMessageReceived(msg));
                else m.messages.add(msg);
            }
            return true;
        }
    }

    public void setStatus(UserStatus status) { server.setStatus(this, status); }

    public String getId() { return id; }

    public String getDisplayName() { return displayName; }

    public UserStatus getStatus() { return status; }

    public Kind getIncomingKind() { Pending p = incoming; return p == null ? null : p.kind; }

    public String getIncomingFrom() { Pending p = incoming; return p == null ? null : p.from.id; }

    /** The SID of the conference this account is invited to, null when none. */
    public String getIncomingConference() {
        Pending p = incoming;
        return p == null || p.conference == null ? null : p.conference.getSid();
    }

    public boolean isIncomingVoice() { Pending p = incoming; return p != null && p.voice; }

    /** Whom this account is calling or asking to let it in, null when nobody. */
    public String getOutgoingTo() { Pending p = outgoing; return p == null ? null : p.to.id; }

    /** The answer to this account's last call, invitation or entry request: true accepted, false rejected. */
    public Boolean getAnswer() { return answer; }

    public List<String> getEntryRequests() {
        synchronized (server) {
            List<String> ids = new ArrayList<>();
            Conference c = server.conferenceOf(this);
            if (c != null && c.owner == this) {
                for (Pending p : c.requests) ids.add(p.from.id);
            }
            return ids;
        }
    }

    /** The SID of the conference (or accepted p2p call) this account is in, null when none. */
    public String getConference() {
        synchronized (server) {
            Conference c = server.conferenceOf(this);
            return c == null ? null : c.getSid();
        }
    }

    public Boolean getRecordAnswer() { return recordAnswer; }

    /** Messages that reached this account: sender, addressee (or conference SID for a group message), text. */
    public List<ChatV2MessageJni> getMessages() {
        synchronized (server) {
            return new ArrayList<>(messages);
        }
    }
}
