/*
 * Keeps the camera-enabled flag and, when asked, passes each change on to the engine.
 */
package com.vc.hwlib.video;

import com.vc.app.App;

/**
 * The camera state that the engine captures with. The capture itself belongs to the engine.
 */
public class VideoManager {
    /**
     * Volatile so that a change made on one thread is read on others; it starts enabled.
     */
    private volatile boolean cameraEnabled = true;

    public void setCameraState(boolean enabled, boolean sendToEngine) {
        cameraEnabled = enabled;
        if (sendToEngine) {
            App.getManagers().getAppLogic().getJniManager().SetCameraState(enabled);
        }
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    /**
     * The engine releases its camera capture when a call ends; nothing is held here.
     */
    public void hardwareCameraCaptureRelease() {
    }
}
