// Stand-in for gpuimage-plus's recording view: no camera or codec, so the output file the app names
// holds the recorded duration in milliseconds. Callbacks run on the main thread.
package org.wysaid.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Unlike the library, which encodes camera frames into the file, startRecording only creates the
 * file empty and notes the start time, and endRecording then writes the elapsed milliseconds into
 * it.
 */
public class CameraRecordGLSurfaceView extends CameraGLSurfaceView {
    private String recordingPath;
    private long recordingStart;

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Succeeds when the output file can be created. */
    public void startRecording(String filename, final StartRecordingCallback callback) {
        boolean success;
        try (Writer w = new FileWriter(filename)) {
            recordingPath = filename;
            recordingStart = SystemClock.uptimeMillis();
            success = true;
        } catch (IOException e) {
            Log.e("CameraRecordGLSurfaceView", "startRecording: " + e);
            recordingPath = null;
            success = false;
        }
        final boolean ok = success;
        if (callback != null)
            mainHandler.post(() -> callback.startRecordingOver(ok));
    }

    public void endRecording(final EndRecordingCallback callback) {
        if (recordingPath != null) {
            try (Writer w = new FileWriter(recordingPath)) {
                w.write(Long.toString(SystemClock.uptimeMillis() - recordingStart));
            } catch (IOException e) {
                Log.e("CameraRecordGLSurfaceView", "endRecording: " + e);
            }
            recordingPath = null;
        }
        if (callback != null)
            mainHandler.post(callback::endRecordingOK);
    }

    public interface StartRecordingCallback {
        void startRecordingOver(boolean success);
    }

    public interface EndRecordingCallback {
        void endRecordingOK();
    }
}
