// Stand-in for the face SDK's com.dtf.face.utils.ClientConfigUtil.
package com.dtf.face.utils;

import android.hardware.Camera;

public class ClientConfigUtil {
    /** True when no photo can be taken: the device has no camera. */
    public static boolean r() {
        return Camera.getNumberOfCameras() == 0;
    }
}
