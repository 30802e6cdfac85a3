/*
 * Shows a recorded video in a full-screen dialog that cannot be cancelled and plays it in a loop
 * until the user swipes. The file path comes from the arguments. A swipe up reports true to the
 * parent recording fragment, and a swipe down deletes the file and reports false. Views are bound
 * when the dialog is built, the player view follows the fragment's resume and pause, and
 * setParentFragment must have been called before any swipe.
 */
package com.prineto.fragments;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prineto.R;
import com.prineto.customviews.SwipeTouchListener;
import com.prineto.utils.Helpers;

import org.wysaid.view.VideoPlayerGLSurfaceView;

public class VideoPlaybackFragment extends DialogFragment {

    @BindView(R.id.video_playback_container)
    PercentRelativeLayout mParentView;
    @BindView(R.id.video_view)
    VideoPlayerGLSurfaceView mPlayerView;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    /**
     * Read from the "profile_video_name" argument and null when absent. It is used both as the
     * playback URI and as the file deleted on a swipe down.
     */
    private String mRecordVideoAbsolutePath;
    private Unbinder unbinder;
    /**
     * A plain field, so an instance rebuilt by the system starts with it null until
     * setParentFragment is called again; either swipe dereferences it.
     */
    private VideoRecordingFragment mParentFragment = null;

    /**
     * Sets no arguments; the caller has to supply the "profile_video_name" bundle or nothing will
     * play.
     */
    public static VideoPlaybackFragment newInstance() {
        VideoPlaybackFragment dialogFragment = new VideoPlaybackFragment();
        return dialogFragment;
    }

    /**
     * Set Parent Fragment
     *
     * @param videoRecordingFragment
     */
    public void setParentFragment(VideoRecordingFragment videoRecordingFragment) {
        mParentFragment = videoRecordingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the video absolute path from arguments
        Bundle bundle = getArguments();
        if (bundle != null) {
            mRecordVideoAbsolutePath = bundle.getString(
                    "profile_video_name", null);
        }

        Helpers.log(Log.ERROR, "VideoPlaybackFragment","mRecordVideoAbsolutePath = " + mRecordVideoAbsolutePath);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.fragment_video_playback, null);
        // Binding is done here rather than in onCreateView because this fragment builds its own
        // dialog; onDestroyView unbinds it.
        unbinder = ButterKnife.bind(this, view);

        // Must come after bind, since it uses all three bound views.
        initUIResources();

        Dialog dialog = new Dialog(getActivity(),
                android.R.style.Theme_DeviceDefault);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Back and outside taps do not dismiss it; the swipe handlers are the only way out.
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Make fullscreen borderless
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The GL surface view needs the fragment's resume and pause passed on.
        mPlayerView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPlayerView.onPause();
        // Pause releases the view, stops its player and clears the init callback, while resume
        // only resumes the view; the URI is set once, in onCreateDialog.
        mPlayerView.release();

        // stop the video player
        mPlayerView.getPlayer().stop();
        mPlayerView.setPlayerInitializeCallback(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Helpers.log(Log.ERROR, "VideoPlaybackFragment", "[onDestroy]");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void initUIResources() {

        Helpers.setProgressBarConfiguration(getActivity(), mProgressBar);

        mPlayerView.setZOrderOnTop(true);
        mPlayerView.setZOrderMediaOverlay(true);

        //Handling Media player size
        mPlayerView.setFitFullView(true);

        mParentView.setOnTouchListener(new SwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeTop() {
                // Remove listener
                mParentView.setOnTouchListener(null);
                // The listener is removed first so that further swipes cannot call the parent
                // again.
                mParentFragment.hideVideoPlaybackScreen(true, "");
            }

            @Override
            public void onSwipeBottom() {
                // Remove listener
                mParentView.setOnTouchListener(null);

                // Delete the video file
                Helpers.deleteFile(mRecordVideoAbsolutePath);

                // Upload cancelled. Hide the screen.
                mParentFragment.hideVideoPlaybackScreen(false, "");
            }
        });

        // With a null or empty path nothing plays, and the progress bar stays visible.
        if (mRecordVideoAbsolutePath != null && !mRecordVideoAbsolutePath.isEmpty()) {

            mPlayerView.setVideoUri(Uri.parse(mRecordVideoAbsolutePath),
                    new VideoPlayerGLSurfaceView.PlayPreparedCallback() {
                        @Override
                        public void playPrepared(MediaPlayer player) {
                            Helpers.log(Log.ERROR, "VideoPlaybackFragment", "The video is prepared to play");
                            // The progress bar stays until the player is prepared.
                            mProgressBar.setVisibility(View.GONE);
                            player.start();
                        }
                    },
                    new VideoPlayerGLSurfaceView.PlayCompletionCallback() {
                        @Override
                        public void playComplete(MediaPlayer mediaPlayer) {
                            Helpers.log(Log.ERROR, "VideoPlaybackFragment", "The video playing is over, restart...");
                            // Restarting on completion is what makes the playback loop.
                            mediaPlayer.start();
                        }

                        @Override
                        public boolean playFailed(MediaPlayer mediaPlayer, int what, int extra) {
                            Helpers.log(Log.ERROR, "VideoPlaybackFragment",
                                    String.format("Error occurred! Stop playing, Err code: %d, %d", what, extra));
                            // Only logs and returns true; the player is not restarted after an
                            // error.
                            return true;
                        }
                    });

            mPlayerView.setPlayerInitializeCallback(new VideoPlayerGLSurfaceView.PlayerInitializeCallback() {
                @Override
                public void initPlayer(final MediaPlayer player) {

                    player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, final int percent) {
                            Helpers.log(Log.ERROR, "VideoPlaybackFragment", "Buffer update: " + percent);

                            // At 100 percent the listener removes itself, so no further buffer
                            // updates are logged.
                            if (percent == 100) {
                                Helpers.log(Log.ERROR, "VideoPlaybackFragment", "Buffer is complete!");
                                player.setOnBufferingUpdateListener(null);
                            }
                        }
                    });
                }
            });
        }
    }
}
