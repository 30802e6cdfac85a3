// Stand-in for gpuimage-plus's video player view: a SurfaceView showing a platform MediaPlayer,
// with the library's callbacks. No GL filters.
package org.wysaid.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays through a platform MediaPlayer shown on this view's surface. setVideoUri installs a new
 * player and sets it up on a later main-loop turn, the surface callbacks attach or detach its
 * display, and release frees it on a later turn. Unlike the library, no GL renderer draws the
 * frames, so the fit, EGL and pause/resume calls do nothing.
 */
public class VideoPlayerGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private PlayerInitializeCallback initializeCallback;

    public VideoPlayerGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Replaces the player; it is set up and prepared on the next main-loop turn, as the renderer queues it. */
    public void setVideoUri(final Uri uri, final PlayPreparedCallback preparedCallback, final PlayCompletionCallback completionCallback) {
        if (player != null)
            player.release();
        final MediaPlayer mp = player = new MediaPlayer();
        mp.setOnPreparedListener(p -> {
            if (preparedCallback != null) preparedCallback.playPrepared(p);
            else p.start();
        });
        mp.setOnCompletionListener(p -> { if (completionCallback != null) completionCallback.playComplete(p); });
        mp.setOnErrorListener((p, what, extra) -> completionCallback == null || completionCallback.playFailed(p, what, extra));
        mainHandler.post(() -> {
            if (player != mp) return;
            if (initializeCallback != null)
                initializeCallback.initPlayer(mp);
            try {
                mp.setDataSource(getContext(), uri);
                if (getHolder().getSurface() != null && getHolder().getSurface().isValid())
                    mp.setDisplay(getHolder());
                mp.prepareAsync();
            } catch (Exception e) {
                if (completionCallback != null)
                    completionCallback.playFailed(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        });
    }

    public void setPlayerInitializeCallback(PlayerInitializeCallback callback) {
        initializeCallback = callback;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    /** The player is released on the next main-loop turn, so it can still be stopped right after. */
    public void release() {
        final MediaPlayer mp = player;
        if (mp == null) return;
        mainHandler.post(() -> {
            if (player == mp) player = null;
            mp.release();
        });
    }

    // Renderer settings and GL lifecycle: nothing to do without a renderer.
    public void setFitFullView(boolean fit) {
    }

    public void setPreserveEGLContextOnPause(boolean preserve) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) player.setDisplay(null);
    }

    public interface PlayerInitializeCallback {
        void initPlayer(MediaPlayer player);
    }

    public interface PlayPreparedCallback {
        void playPrepared(MediaPlayer player);
    }

    public interface PlayCompletionCallback {
        void playComplete(MediaPlayer player);

        boolean playFailed(MediaPlayer player, int what, int extra);
    }
}
