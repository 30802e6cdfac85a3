/*
 * Shows the about screen: contact text rendered from an HTML string resource, plus a bundled raw
 * video played in a GL surface view placed inside a frame. onResume builds the player whenever
 * none exists, and onPause tears it down after saving the playback position. Once prepared, the
 * video seeks to that position and starts muted, and stopPlayer pauses it 300 ms later and
 * restores the volume, leaving a paused frame on screen with the play button visible. Tapping the
 * surface toggles play and pause, the play button resumes playback, and completion rewinds to 100
 * ms and shows the button again.
 */
package com.prineto.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prineto.R;
import com.prineto.utils.Helpers;

import org.wysaid.view.VideoPlayerGLSurfaceView;

public class AboutFragment extends BaseFragment {
    private final String TAG = AboutFragment.class.getSimpleName();
    private Unbinder unbinder;
    @BindView(R.id.btn_play_video)    Button mPlayVideoBtn;
    @BindView(R.id.about_contact_info_textView)     TextView mContactInfoTextView;
    @BindView(R.id.surface_frame)     FrameLayout mVideoPlayerFrame;

    private Handler mHandler;
    /**
     * Playback position in milliseconds, saved in onPause and restored in playPrepared; it starts
     * at 0, so the first showing plays from the beginning.
     */
    private int mVideoPlayerCurrentPosition = 0;
    /**
     * Null whenever no player exists. onResume creates one only while this is null, and onPause
     * sets it back to null.
     */
    private VideoPlayerGLSurfaceView mPlayerView = null;

    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContactInfoTextView.setText(Html.fromHtml(getString(R.string.backstage_about_contents)));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlayerView == null) {
            initVideoPlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mPlayerView != null) {
            mPlayVideoBtn.setVisibility(View.VISIBLE);
            // The position has to be read before release() on the next line, because it is read
            // through the player.
            mVideoPlayerCurrentPosition = mPlayerView.getPlayer().getCurrentPosition();
            mPlayerView.release();
            mPlayerView.onPause();
            mPlayerView.setPlayerInitializeCallback(null);
            mPlayerView.setOnTouchListener(null);
            // Nulling the field lets the next onResume build a fresh player that resumes at the
            // saved position.
            mPlayerView = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The handler is recreated lazily by stopPlayer, so clearing it here needs no other
        // change.
        mHandler = null;
    }

    private VideoPlayerGLSurfaceView.PlayCompletionCallback playCompletionCallback =
            new VideoPlayerGLSurfaceView.PlayCompletionCallback() {

                @Override
                public void playComplete(MediaPlayer mp) {
                    Helpers.log(Log.ERROR, TAG, ("The video playing is over, restart..."));
                    // Rewinds to 100 ms rather than 0 and does not restart, so playback stays
                    // stopped until the button or a tap starts it again.
                    mp.seekTo(100);
                    mPlayVideoBtn.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean playFailed(MediaPlayer mp, int what, int extra) {
                    Helpers.log(Log.ERROR, TAG, String.format("Error occurred! Stop playing, Err code: %d, %d", what, extra));
                    // Returns true for any error code pair and only logs what and extra.
                    return true;
                }
            };

    private  void initVideoPlayer() {
        mPlayerView = new VideoPlayerGLSurfaceView(getActivity(), null);
        mPlayerView.setZOrderOnTop(true);
        mPlayerView.setZOrderMediaOverlay(true);
        mPlayerView.setFitFullView(false);
        mPlayerView.setPreserveEGLContextOnPause(true);
        mPlayerView.setVideoUri(Uri.parse("android.resource://"+app().getPackageName()+"/"+R.raw.about_video),
                new VideoPlayerGLSurfaceView.PlayPreparedCallback() {

                    @Override
                    public void playPrepared(MediaPlayer mp) {
                        Helpers.log(Log.ERROR, TAG, "The video is prepared to play");
                        // The muted start followed by stopPlayer's delayed pause puts a still
                        // frame at the saved position on screen without any sound.
                        mp.seekTo(mVideoPlayerCurrentPosition);
                        mp.setVolume(0f, 0f);
                        mp.start();
                        stopPlayer();
                    }

                }, playCompletionCallback);

        mPlayerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch flips the state and keeps the play button shown exactly while paused.
                // Returning false leaves the event unconsumed.
                if (mPlayerView.getPlayer().isPlaying()) {
                    mPlayerView.getPlayer().pause();
                    mPlayVideoBtn.setVisibility(View.VISIBLE);
                } else {
                    mPlayerView.getPlayer().start();
                    mPlayVideoBtn.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // Clears any surface left from an earlier resume, so the frame holds only the current
        // player.
        mVideoPlayerFrame.removeAllViews();
        mVideoPlayerFrame.addView(mPlayerView);
    }

    private void stopPlayer() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // The null check covers an onPause that ran during the 300 ms delay and released
                // the player.
                if (mPlayerView != null && mPlayerView.getPlayer().isPlaying()) {
                    mPlayerView.getPlayer().pause();
                    mPlayVideoBtn.setVisibility(View.VISIBLE);
                    mPlayerView.getPlayer().setVolume(1f, 1f);
                }
            }
        }, 300);

    }

    @OnClick(R.id.btn_close)
    public void onClose() {
        getActivity().finish();
    }

    @OnClick(R.id.btn_play_video)
    public void onClickPlayerBtn() {
        // Starts playback only when a player exists and is not already playing; otherwise the
        // click does nothing.
        if ((mPlayerView != null) && (!mPlayerView.getPlayer().isPlaying())) {
            if (mPlayerView != null) {
                mPlayVideoBtn.setVisibility(View.GONE);
                mPlayerView.getPlayer().start();
            }
        }
    }
}
