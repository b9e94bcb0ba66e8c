/*
 * Starts and stops vibration; RING is the only type.
 */
package com.vc.interfaces;

public interface IVibrationManager {
    enum VibrationType {
        RING
    }

    void vibrate(VibrationType type);

    void stopVibrate();
}
