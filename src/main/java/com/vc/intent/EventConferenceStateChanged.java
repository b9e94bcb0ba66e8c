/*
 * An event with no fields; its type alone signals the change.
 */
package com.vc.intent;

public class EventConferenceStateChanged {
}
