/*
 * Declares read-only preference queries for the recording type, blocking of unknown senders and
 * camera orientation.
 */
package com.vc.interfaces;

import com.vc.data.enums.VideoRecordingType;

public interface IPreferenceHolder {
    VideoRecordingType getAllowVideoRecordingType();

    boolean isBlockUnknownSourceMsg();

    boolean isBlockUnknownSourceCall();

    boolean isUseCameraSetDisplayOrientation();
}
