/*
 * Keeps each known peer's last status code and the set of peers met in conferences. Both use
 * concurrent collections, so any thread may read or update them without locking.
 */
package com.vc.data.contacts;

import com.vc.data.enums.UserStatus;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The address book: the peers whose presence the server reports.
 */
public class Contacts {
    private final Map<String, Integer> peerStatuses = new ConcurrentHashMap<>();
    private final Set<String> conferenceInterlocutors = ConcurrentHashMap.newKeySet();

    /**
     * ConcurrentHashMap rejects null keys, so a null peerId throws NullPointerException. A second
     * call for the same peer overwrites the earlier status.
     */
    public void setPeerStatus(String peerId, int status) {
        peerStatuses.put(peerId, status);
    }

    public int getPeerStatus(String peerId) {
        Integer status = peerStatuses.get(peerId);
        // A peer that was never given a status reads as UserStatus.UNDEFINED, -1, instead of
        // failing on unboxing a null.
        return status == null ? UserStatus.UNDEFINED.toInt() : status;
    }

    public boolean isPeerInAb(String peerId) {
        // True once any status has been set for the peer; nothing here ever removes an entry.
        return peerStatuses.containsKey(peerId);
    }

    public void addConferenceInterlocutor(String peerId) {
        conferenceInterlocutors.add(peerId);
    }

    public void clearConferenceInterlocutors() {
        conferenceInterlocutors.clear();
    }
}
