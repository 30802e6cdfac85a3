// Stand-in for gpuimage-plus's camera preview view: a plain SurfaceView without camera or GL
// renderer; the creation callback reports success on the main thread.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class CameraGLSurfaceView extends SurfaceView {
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnCreateCallback onCreateCallback;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called once the view is ready; posted, as the renderer reports after the surface exists. */
    public void setOnCreateCallback(OnCreateCallback callback) {
        onCreateCallback = callback;
        mainHandler.post(() -> { if (onCreateCallback != null) onCreateCallback.createOver(true); });
    }

    // Camera and renderer settings: nothing to configure without them.
    public void presetCameraForward(boolean isFrontCamera) {
    }

    public void presetRecordingSize(int width, int height) {
    }

    public void setFitFullView(boolean fit) {
    }

    public void setFilterWithConfig(String config) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** The GL clear color (0..1 components), shown as the view's background tint. */
    public void setClearColor(float r, float g, float b, float a) {
        setBackgroundColor(Color.argb(Math.round(a * 255), Math.round(r * 255), Math.round(g * 255), Math.round(b * 255)));
    }

    public void release(final ReleaseOKCallback callback) {
        onCreateCallback = null;
        if (callback != null)
            mainHandler.post(callback::releaseOK);
    }

    public interface OnCreateCallback {
        void createOver(boolean success);
    }

    public interface ReleaseOKCallback {
        void releaseOK();
    }
}
