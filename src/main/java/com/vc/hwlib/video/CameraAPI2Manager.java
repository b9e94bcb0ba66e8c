/*
 * Answers whether a camera exists through a single eagerly built instance that queries the Camera2
 * service on each call.
 */
package com.vc.hwlib.video;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.vc.app.App;

public class CameraAPI2Manager {
    private static final CameraAPI2Manager INSTANCE = new CameraAPI2Manager();

    public static CameraAPI2Manager getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the device has a camera; with frontOnly, a front-facing one.
     */
    public boolean isCameraAvailable(boolean frontOnly) {
        CameraManager cameraManager = (CameraManager) App.getAppContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                Integer facing = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
                // Without frontOnly, the first camera listed answers true; a camera with no
                // reported lens facing never counts as front.
                if (!frontOnly || (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT)) {
                    return true;
                }
            }
        } catch (CameraAccessException e) {
            // An access failure on any camera ends the search with false, as does an empty camera
            // list.
            return false;
        }
        return false;
    }
}
