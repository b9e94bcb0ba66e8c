/*
 * Holds the intent extra keys for the call type and for camera availability.
 */
package com.vc.intent;

public class CustomIntent {
    public static final String CALL_TYPE_EXTRA = "com.vc.intent.CALL_TYPE";
    public static final String IS_CAMERA_AVAILABLE_TYPE_EXTRA = "com.vc.intent.IS_CAMERA_AVAILABLE";
}
