// Stand-in for the maker's video engine helper (com.belrazo.mxvideo, not obtainable): finds the
// device's front camera through the platform's camera list.
package com.belrazo.mxvideo.util;

import android.hardware.Camera;

public class MXCamerasUtil {

    /** The id of the first front-facing camera, or -1 when the device has none. */
    @SuppressWarnings("deprecation")
    public static int getFrontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return i;
        }
        return -1;
    }
}
