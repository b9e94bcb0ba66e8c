/*
 * Names the two activity types, CALL and TV_CALL, in a nested enum.
 */
package com.vc.model;

public class ActivitySwitcher {
    public enum ActivityType {
        CALL, TV_CALL
    }
}
