/*
 * Camera preview states; DEFAULT is the only value defined.
 */
package com.vc.data.enums;

public enum CameraPreviewState {
    DEFAULT
}
