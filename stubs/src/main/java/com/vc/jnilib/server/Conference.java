// Stand-in for the native engine's server: a conference held in memory.
package com.vc.jnilib.server;

import com.vc.data.enums.ConferenceType;

import java.util.ArrayList;
import java.util.List;

public final class Conference {
    public static final String SID_PREFIX = "\\c\\";

    final String id;
    final String name;
    final RemotePeer owner;
    final ConferenceType type;
    final List<RemotePeer> members = new ArrayList<>();
    final List<RemotePeer.Pending> requests = new ArrayList<>();

    Conference(String id, String name, RemotePeer owner, ConferenceType type) {
        this.id = id;
        this.name = name;
        this.owner = owner;
        this.type = type;
    }

    RemotePeer.Pending request(String peerId) {
        for (RemotePeer.Pending p : requests) {
            if (peerId == null || p.from.matches(peerId)) return p;
        }
        return null;
    }

    public String getId() { return id; }

    public String getSid() { return SID_PREFIX + id; }

    public String getName() { return name; }

    public String getOwner() { return owner.getId(); }

    public ConferenceType getType() { return type; }

    public List<String> getMembers() {
        synchronized (owner.server) {
            List<String> ids = new ArrayList<>();
            for (RemotePeer m : members) ids.add(m.getId());
            return ids;
        }
    }
}
