/*
 * Runs the caller's side of an outgoing video call. It shows the local camera preview and an
 * animated "connecting" line, asks AgoraServiceWrapper to place the call, and then reacts to
 * call-state broadcasts. A success broadcast starts the ringtone, the timeout and the channel
 * join. An accept broadcast hands the caller data as JSON to VideoCallActivity, while reject,
 * peer-offline, connection-loss, failure or the timeout end the call through rejectCall. Four
 * flags (accepted, refused by peer, hung up by the user, timed out) decide what rejectCall tears
 * down and whether the screen closes or shows the end message, and one Handler drives all three
 * timed runnables.
 */
package com.prineto.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prineto.R;
import com.prineto.controllers.SettingsController;
import com.prineto.dataproviders.CallerData;
import com.prineto.dataproviders.DataProvider;
import com.prineto.services.AgoraServiceWrapper;
import com.prineto.utils.AudioPlayer;
import com.prineto.utils.Constants;
import com.prineto.utils.Helpers;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OutgoingCallActivity extends BaseActivity {

    private final String TAG = OutgoingCallActivity.class.getSimpleName();

    @BindView(R.id.frame_camera_preview)
    FrameLayout mFrameCameraPreview;
    @BindView(R.id.call_connecting_textView)
    TextView mCallConnectingView;
    @BindView(R.id.call_status_textView)
    TextView mCallStatusTextView;
    @BindString(R.string.connecting_with)
    String mStrConnectingWith;
    private Unbinder unbinder;

    /**
     * Created on demand by the first start method that needs it and shared by the connecting,
     * end-message and timeout runnables, so each stop method removes only its own runnable from
     * it.
     */
    private Handler mHandler;
    private SurfaceView mLocalPreview;
    private CallerData mRemoteCallerData;

    private AudioPlayer mAudioPlayer;
    /**
     * Built in rejectCall from the user's and the remote caller's first names, and read again by
     * the end-message runnable on every tick.
     */
    private String mEndCallMessage = "";

    /**
     * mIsCallAccepted is set only by acceptCall and cleared by the timeout; while it is false,
     * rejectCall refuses the invite, leaves the channels and stops the preview.
     */
    private boolean mIsCallAccepted = false;
    private boolean mIsRefuseByPeer = false;
    /**
     * Set by onRejectCall; once true, rejectCall finishes the activity and a later accept
     * broadcast is turned into another reject instead of opening the call screen.
     */
    private boolean mIsCallHangupMySelf = false;
    private boolean mIsCallTimeout = false;

    /**
     * Maps each call-state action to a flag change plus a call to rejectCall, onRejectCall or
     * acceptCall; only the actions listed in getStateFilter reach it, and the default branch
     * ignores anything else.
     */
    private BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent && intent.getAction () != null) {
                Helpers.log(Log.ERROR, TAG, "[EventReceiver|onReceive]");
                Helpers.log(Log.ERROR, TAG, "[Action] > " + intent.getAction());

                switch (intent.getAction()) {
                    // Connection loss, peer offline and explicit rejection take the same path: the
                    // peer flag makes rejectCall show the end message, and onRejectCall also sets
                    // the hang-up flag, so the screen then finishes as well.
                    case "com.prineto.Agora.CONNECTION_LOSS": {
                        mIsRefuseByPeer = true;
                        onRejectCall();
                        break;
                    }
                    case "com.prineto.Agora.PEER_OFFLINE": {
                        mIsRefuseByPeer = true;
                        onRejectCall();
                        break;
                    }
                    case "com.prineto.Agora.REJECT_CALL": {
                        mIsRefuseByPeer = true;
                        onRejectCall();
                        break;
                    }
                    case "com.prineto.Agora.ACCEPT_CALL": {
                        // If the user already hung up, a late acceptance is answered with another
                        // reject so the call screen never opens.
                        if (mIsCallHangupMySelf) {
                            onRejectCall();
                        } else {
                            mIsRefuseByPeer = false;
                            acceptCall();
                        }
                        break;
                    }
                    // This calls rejectCall directly and leaves the hang-up flag as it is. If the
                    // user has not hung up, the screen stays open in its ended layout with the
                    // end message.
                    case "com.prineto.Agora.OUTGOING_CALL_FAILED": {
                        mIsRefuseByPeer = true;
                        rejectCall();
                        break;
                    }
                    case "com.prineto.Agora.OUTGOING_CALL_SUCCESS": {
                        // The ringtone and timeout start only once the invite has gone out, not in
                        // onCreate, so the timeout counts from this broadcast.
                        startRingtone();
                        startCallTimeoutHandler();
                        AgoraServiceWrapper.getInstance().joinChannel();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Must list every action the receiver's switch handles; an action missing here is never
     * delivered to it.
     */
    private IntentFilter getStateFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.prineto.Agora.CONNECTION_LOSS");
        filter.addAction("com.prineto.Agora.PEER_OFFLINE");
        filter.addAction("com.prineto.Agora.REJECT_CALL");
        filter.addAction("com.prineto.Agora.ACCEPT_CALL");
        filter.addAction("com.prineto.Agora.OUTGOING_CALL_FAILED");
        filter.addAction("com.prineto.Agora.OUTGOING_CALL_SUCCESS");
        return filter;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register Broadcast receiver, for senders holding the app's own signature permission only
        registerReceiver(mStateReceiver, getStateFilter(), getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);

        // The layout must be set before ButterKnife.bind, which looks the bound views up in it.
        setContentView(R.layout.activity_outgoing_call);

        // Bind view with ButterKnife
        unbinder = ButterKnife.bind(this);

        // The remote caller arrives as JSON in the REMOTE_USER_JSON extra; its channel id and the
        // whole object are stored on the shared AgoraServiceWrapper before the preview and call
        // steps below read them.
        mRemoteCallerData = Helpers.fromJsonToObject(getIntent().getStringExtra("REMOTE_USER_JSON"), CallerData.class);
        AgoraServiceWrapper.getInstance().setChannelId(mRemoteCallerData.getChannelId());
        AgoraServiceWrapper.getInstance().setRemoteCallerData(mRemoteCallerData);

        // Start call connecting animation
        startCallConnectingAnimation();

        // Initialize local preview
        initLocalPreview();

        // Make video call
        makeVideoCall();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the app as being in a call while this screen is in front; onPause clears the flag
        // again.
        SettingsController.getInstance(app().getContext().getApplicationContext()).setValue("is_in_call", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        SettingsController.getInstance(app().getContext().getApplicationContext()).setValue("is_in_call", false);
        // Leaving the foreground ends the call: with no accept yet, rejectCall refuses the invite
        // and leaves the channels; after acceptCall it only stops the ringtone and the timeout.
        rejectCall();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes all three runnables from the handler so none keeps reposting itself while the
        // screen is hidden.
        stopEndCallMessageAnimation();
        stopCallConnectingAnimation();
        stopCallTimeoutHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregister Broadcast receiver
        if (mStateReceiver != null) {
            // The receiver is nulled after unregistering so the null check above never unregisters
            // it twice.
            unregisterReceiver(mStateReceiver);
            mStateReceiver = null;
        }

        // Unbind ButterKnife
        unbinder.unbind();

        // Memory cleanup
        mLocalPreview = null;
        mAudioPlayer = null;
        mHandler = null;
    }

    /**
     * The button behind onFinish is shown only in the ended layout set by
     * stopCallConnectingAnimation, and it just closes the screen.
     */
    @OnClick(R.id.btn_call_hang_up)
    public void onFinish() {
        finish();
    }

    /**
     * Setting the hang-up flag before rejectCall is what makes rejectCall finish the activity.
     */
    @OnClick(R.id.btn_call_hangup)
    public void onRejectCall() {
        mIsCallHangupMySelf = true;
        rejectCall();
    }

    /**
     * Start call connecting animation
     */
    private void startCallConnectingAnimation() {
        // Hides the ended-layout views, shows only the connecting text, then posts the runnable
        // once; from there it reposts itself every second.
        if (null == mHandler) {
            mHandler = new Handler();
        }

        setUIResVisibility(findViewById(R.id.layout_call_hang_up), View.GONE);
        setUIResVisibility(findViewById(R.id.call_status_textView), View.GONE);
        setUIResVisibility(findViewById(R.id.btn_call_hang_up), View.GONE);

        setUIResVisibility(findViewById(R.id.call_connecting_textView), View.VISIBLE);

        mHandler.post(mCallConnectingRunnable);
    }

    /**
     * Stop call connecting animation
     */
    private void stopCallConnectingAnimation() {
        // Switches to the ended layout: hides the camera frame and hang-up bar, shows the overlay,
        // status text and close button, and stops the connecting text from reposting.
        setUIResVisibility(findViewById(R.id.layout_call_hang_up), View.GONE);
        setUIResVisibility(findViewById(R.id.bottom_overlay), View.VISIBLE);
        setUIResVisibility(findViewById(R.id.frame_camera_preview), View.GONE);

        if (null != mHandler) {
            mHandler.removeCallbacks(mCallConnectingRunnable);
        }

        setUIResVisibility(findViewById(R.id.call_status_textView), View.VISIBLE);
        setUIResVisibility(findViewById(R.id.btn_call_hang_up), View.VISIBLE);

        setUIResVisibility(findViewById(R.id.call_connecting_textView), View.GONE);
    }

    /**
     * Start end call message animation
     */
    private void startEndCallMessageAnimation() {
        if (null == mHandler) {
            mHandler = new Handler();
        }
        // Posted at once; the runnable then reposts itself every second until
        // stopEndCallMessageAnimation or onStop removes it.
        mHandler.post(mEndCallMessageAnimation);
    }

    /**
     * Stop end call message animation
     */
    private void stopEndCallMessageAnimation() {
        if (null != mHandler) {
            mHandler.removeCallbacks(mEndCallMessageAnimation);
        }
    }

    /**
     * Initialize camera preview
     */
    private void initLocalPreview() {
        // Create a SurfaceView object
        mLocalPreview = RtcEngine.CreateRendererView(getApplicationContext());
        // The renderer view is kept out of the top and media-overlay layers so the call controls
        // drawn over it stay visible; tapping it slides the hang-up bar in or out.
        mLocalPreview.setZOrderOnTop(false);
        mLocalPreview.setZOrderMediaOverlay(false);
        mLocalPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCallHangUpViewVisibility();
            }
        });

        // Set up local video
        AgoraServiceWrapper.getInstance().getRtcEngine().setupLocalVideo(
                new VideoCanvas(
                        mLocalPreview,
                        VideoCanvas.RENDER_MODE_HIDDEN,
                        AgoraServiceWrapper.getInstance().getUid()
                )
        );


        // Set video profile
        AgoraServiceWrapper.getInstance().setVideoProfile(AgoraServiceWrapper.VideoProfile[2], false);

        // Start local video
        AgoraServiceWrapper.getInstance().startPreview();

        // The frame is emptied first so it holds only the newly created preview view.
        mFrameCameraPreview.removeAllViews();
        mFrameCameraPreview.addView(mLocalPreview);

        // Enable Pre Processing.
        AgoraServiceWrapper.getInstance().enablePreProcessing(true);
    }

    /**
     * Builds the end message, stops the ringtone and timeout, then tears down according to the
     * flags; it can run more than once (for example from a broadcast and again from onPause), and
     * each pass repeats these steps.
     */
    private void rejectCall() {
        mEndCallMessage = String.format(
                getString(R.string.outgoing_call_end_message),
                DataProvider.getInstance().getUserProfile().getFirstName(),
                mRemoteCallerData.getFirstName()
        );
        stopRingtone();
        stopCallTimeoutHandler();

        // Only an unanswered call is refused and its channels left; the ended layout is shown at
        // the same moment.
        if (!mIsCallAccepted) {
            AgoraServiceWrapper.getInstance().channelInviteRefuse(mRemoteCallerData.getChannelId(), mRemoteCallerData.getEmail(), 0);
            stopCallConnectingAnimation();
            AgoraServiceWrapper.getInstance().leaveChannels();
        }

        // The preview is stopped only if it still exists and the call was not accepted; acceptCall
        // nulls mLocalPreview, which also skips this step.
        if (null != mLocalPreview && !mIsCallAccepted) {
            AgoraServiceWrapper.getInstance().stopPreview();
        }

        // finish does not return from this method, so a peer refusal or timeout still sets the end
        // message below while the screen closes.
        if (mIsCallHangupMySelf) {
            finish(); // If call was rejected by user, close this screen
        }

        // Example: the timeout sets mIsCallTimeout and clears the other flags, so the screen stays
        // open and the status text shows the end message, cycling through one to three trailing
        // dots.
        if (mIsRefuseByPeer || mIsCallTimeout) {
            // The text view is changed through runOnUiThread so the update happens on the main
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallStatusTextView.setText(mEndCallMessage);
                }
            });

            startEndCallMessageAnimation();
        }
    }

    /**
     * Accepting removes the local preview from the frame and nulls it, so a later rejectCall from
     * onPause neither stops the preview nor refuses the invite.
     */
    private void acceptCall() {
        mFrameCameraPreview.removeAllViews();
        mLocalPreview = null;
        mIsCallAccepted = true;
        // The remote uid is read from the caller data held by AgoraServiceWrapper and copied in
        // before the object is sent to VideoCallActivity as JSON.
        mRemoteCallerData.setUid(AgoraServiceWrapper.getInstance().getRemoteCallerData().getUid());

        // Pass remote caller data to the video call screen
        Intent intent = new Intent(this, VideoCallActivity.class);
        intent.putExtra("REMOTE_USER_JSON", Helpers.fromObjectToJson(mRemoteCallerData));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        finish();
        startActivity(intent);
    }

    private void startRingtone() {
        // One AudioPlayer is created on first use and reused by later calls.
        if (null == mAudioPlayer) {
            mAudioPlayer = new AudioPlayer();
        }
        mAudioPlayer.playRingtone();
    }

    private void stopRingtone() {
        // Returns the volume keys to the default stream before stopping the ringtone.
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        if (mAudioPlayer != null) {
            mAudioPlayer.stopRingtone();
        }
    }

    /**
     * A null view is ignored, as findViewById returns null when an id is not in the layout.
     */
    private void setUIResVisibility(View view, int visibility) {
        if (null != view) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Start call timeout handler
     */
    private void startCallTimeoutHandler() {
        if (null == mHandler) {
            mHandler = new Handler();
        }
        // Runs mCallTimeoutRunnable once after Constants.App.CALL_INITIATING_TIMEOUT milliseconds,
        // unless stopCallTimeoutHandler removes it first, as rejectCall and onStop do.
        mHandler.postDelayed(mCallTimeoutRunnable, Constants.App.CALL_INITIATING_TIMEOUT);
    }

    /**
     * Stop call timeout handler
     */
    private void stopCallTimeoutHandler() {
        if (null != mHandler) {
            mHandler.removeCallbacks(mCallTimeoutRunnable);
        }
    }

    /**
     * Toggle call hang up button visible/invisible
     */
    private void toggleCallHangUpViewVisibility () {
        // GONE or INVISIBLE counts as hidden: the bar is set INVISIBLE while it slides up and
        // VISIBLE when the animation ends; a visible bar slides down and ends GONE.
        int visibility = findViewById(R.id.layout_call_hang_up).getVisibility();
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            findViewById(R.id.layout_call_hang_up).setVisibility(View.INVISIBLE);
            Animation mSlideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            findViewById(R.id.layout_call_hang_up).startAnimation(mSlideUpAnimation);
            // Capture animation end event
            mSlideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Animation is started
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.layout_call_hang_up).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // Animation is repeated
                }
            });
        } else if (visibility == View.VISIBLE) {
            Animation mSlideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
            findViewById(R.id.layout_call_hang_up).startAnimation(mSlideDownAnimation);
            // Capture animation end event
            mSlideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Animation is started
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.layout_call_hang_up).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // Animation is repeated
                }
            });
        }
    }

    /**
     * Animate call connecting text
     */
    private Runnable mCallConnectingRunnable = new Runnable() {
        @Override
        public void run() {
            // The view's tag holds the dot count 0 to 3 as a string, so the layout must give it a
            // numeric tag or parseInt throws. Each tick advances the tag and shows that many dots:
            // tag 2 becomes "3" with "...", then tag 3 becomes "0" with no dots.
            int nTag = Integer.parseInt(mCallConnectingView.getTag().toString());
            if (nTag == 0) {
                mCallConnectingView.setTag("1");
                mCallConnectingView.setText(mStrConnectingWith + " " + mRemoteCallerData.getFirstName() + ".");
            } else if (nTag == 1) {
                mCallConnectingView.setTag("2");
                mCallConnectingView.setText(mStrConnectingWith + " " + mRemoteCallerData.getFirstName() + "..");
            } else if (nTag == 2) {
                mCallConnectingView.setTag("3");
                mCallConnectingView.setText(mStrConnectingWith + " " + mRemoteCallerData.getFirstName() + "...");
            } else if (nTag == 3) {
                mCallConnectingView.setTag("0");
                mCallConnectingView.setText(mStrConnectingWith + " " + mRemoteCallerData.getFirstName());
            }
            // Reposts itself every second; only removeCallbacks on mHandler stops it.
            mHandler.postDelayed(this, 1000L);
        }
    };

    /**
     * Animate end call messages
     */
    private Runnable mEndCallMessageAnimation = new Runnable() {
        @Override
        public void run() {
            // Same four-step dot cycle as the connecting text, driven by the status view's tag and
            // the current mEndCallMessage.
            int nTag = Integer.parseInt(mCallStatusTextView.getTag().toString());
            if (nTag == 0) {
                mCallStatusTextView.setTag("1");
                mCallStatusTextView.setText(mEndCallMessage + ".");
            } else if (nTag == 1) {
                mCallStatusTextView.setTag("2");
                mCallStatusTextView.setText(mEndCallMessage + "..");
            } else if (nTag == 2) {
                mCallStatusTextView.setTag("3");
                mCallStatusTextView.setText(mEndCallMessage + "...");
            } else if (nTag == 3) {
                mCallStatusTextView.setTag("0");
                mCallStatusTextView.setText(mEndCallMessage);
            }
            mHandler.postDelayed(this, 1000L);
        }
    };

    /**
     * Trigger this runnable on the 30 seconds after starting call
     * If call is not accepted yet during the 30 seconds, finish this activity by calling rejectCall()
     */
    private Runnable mCallTimeoutRunnable = new Runnable() {
        @Override
        public void run () {
            // Clearing the peer flag and setting the timeout flag makes rejectCall show the end
            // message without finishing, unless the user had already hung up.
            mIsCallAccepted = false;
            mIsRefuseByPeer = false;
            mIsCallTimeout = true;
            rejectCall();
        }
    };

    /**
     * Make video call
     */
    private void makeVideoCall() {
        if (mRemoteCallerData != null || getIntent().getStringExtra("REMOTE_USER_JSON") != null) {
            // Sends the invite for the remote caller's channel and email with the call data chosen
            // by its call type, then turns audio off on the wrapper.
            AgoraServiceWrapper.getInstance().makeVideoCall(
                    mRemoteCallerData.getChannelId(),
                    mRemoteCallerData.getEmail(),
                    DataProvider.getInstance().getCallJsonData(mRemoteCallerData.getCallType())
            );
            AgoraServiceWrapper.getInstance().disableAudio();
            Helpers.log(Log.ERROR, TAG, "REMOTE_USER_JSON = " + getIntent().getStringExtra("REMOTE_USER_JSON"));
        }
    }
}
