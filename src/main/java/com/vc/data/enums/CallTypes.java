/*
 * Kinds of call-history entry; CallDbManager stores their names as text.
 */
package com.vc.data.enums;

public enum CallTypes {
    DEFAULT_OUTGOING_CALL, DEFAULT_INCOMING_CALL, DEFAULT_MISSED_CALL, UNKNOWN
}
