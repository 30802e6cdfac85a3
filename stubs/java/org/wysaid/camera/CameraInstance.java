// Stand-in for gpuimage-plus's camera singleton. No camera is opened here, so there is none to stop.
package org.wysaid.camera;

public class CameraInstance {
    private static CameraInstance instance;

    public static synchronized CameraInstance getInstance() {
        if (instance == null)
            instance = new CameraInstance();
        return instance;
    }

    public void stopCamera() {
    }
}
