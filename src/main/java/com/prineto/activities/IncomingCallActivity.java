/*
 * Incoming-call screen that can appear over the lock screen. On creation it registers for
 * call-state broadcasts, joins the channel with audio disabled, and shows the caller decoded from
 * the REMOTE_USER_JSON extra. While resumed it rings and runs a timeout. Accepting stops both and
 * opens VideoCallActivity with the same caller. Declining, the timeout, the three broadcasts, or a
 * pause with window focus refuse the invite, leave the channel and finish; mIsCallAccepted stops
 * any of these from refusing a call already accepted.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prineto.R;
import com.prineto.controllers.SettingsController;
import com.prineto.dataproviders.CallerData;
import com.prineto.services.AgoraServiceWrapper;
import com.prineto.utils.AudioPlayer;
import com.prineto.utils.Constants;
import com.prineto.utils.Helpers;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class IncomingCallActivity extends BaseActivity {

    private final String TAG = IncomingCallActivity.class.getSimpleName();
    private Unbinder unbinder;

    @BindView(R.id.remote_user_thumbnail)
    ImageView mThumbnailFrame;

    @BindView(R.id.remote_username)
    TextView mRemoteUsernameTextView;

    /**
     * Decoded in onCreate and used by every accept and refuse call for the channel id and email.
     */
    private CallerData mRemoteCallerData;
    private AudioPlayer mAudioPlayer;
    /**
     * Set by acceptCall; while it is true, rejectCall only stops the timer, so the pause that
     * follows navigation does not refuse the call.
     */
    private boolean mIsCallAccepted = false;
    /**
     * Created on first use in startCallTimeoutHandler, which onResume calls, so it posts to the
     * main thread's looper.
     */
    private Handler mHandler;

    /**
     * All three actions lead to onRejectCall, which does nothing beyond stopping the timer once
     * the call has been accepted.
     */
    private BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                Helpers.log(Log.ERROR, TAG, "[EventReceiver|onReceive]");
                Helpers.log(Log.ERROR, TAG, "[Action] > " + intent.getAction());

                switch (intent.getAction()) {
                    case "com.prineto.Agora.PEER_OFFLINE":
                        onRejectCall();

                        break;

                    case "com.prineto.Agora.REJECT_CALL":
                        onRejectCall();

                        break;

                    case "com.prineto.Agora.CONNECTION_LOSS":
                        onRejectCall();
                }
            }
        }
    };

    /**
     * Clears mIsCallAccepted before rejecting, so the refusal branch in rejectCall runs when the
     * timeout fires.
     */
    private Runnable mCallTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            mIsCallAccepted = false;
            onRejectCall();
        }
    };

    private IntentFilter getStateFilter() {
        IntentFilter state_filter = new IntentFilter();
        state_filter.addAction("com.prineto.Agora.CONNECTION_LOSS");
        state_filter.addAction("com.prineto.Agora.PEER_OFFLINE");
        state_filter.addAction("com.prineto.Agora.REJECT_CALL");
        return state_filter;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags let the screen turn on and appear over the keyguard when a call arrives.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Registered before the layout so early broadcasts are not missed. It is unregistered in
        // onDestroy. Only senders holding the app's own signature permission reach it.
        registerReceiver(mStateReceiver, getStateFilter(), getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);

        setContentView(R.layout.activity_incoming_call);
        unbinder = ButterKnife.bind(this);

        // The channel is joined before the user answers; audio stays disabled until the call moves
        // on.
        AgoraServiceWrapper.getInstance().joinChannel();
        AgoraServiceWrapper.getInstance().disableAudio();

        String remoteUserJSON = getIntent().getStringExtra("REMOTE_USER_JSON");
        // The code below uses the result without a null check, so this activity depends on the
        // extra holding a caller record.
        mRemoteCallerData = Helpers.fromJsonToObject(remoteUserJSON, CallerData.class);

        // Cleared first, so a null or empty first name leaves the label blank.
        mRemoteUsernameTextView.setText("");

        if (mRemoteCallerData.getFirstName() != null && mRemoteCallerData.getFirstName().length() > 0) {
            mRemoteUsernameTextView.setText(mRemoteCallerData.getFirstName());
        }

        // The avatar drawable is both placeholder and error image; disk caching keeps every
        // version of the picture, and dontAnimate shows it without a fade.
        Glide.with(this).load("https://cdn.example/app-media/" + mRemoteCallerData.getMediaUrlImage()).placeholder(R.drawable.ic_avatar).error(R.drawable.ic_avatar).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().into(mThumbnailFrame);

        if (mRemoteCallerData.getCallerType() == AgoraServiceWrapper.CallerType.Sender) {
            app().getContactsCount();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The in-call flag is true only while this screen is resumed; onPause resets it.
        SettingsController.getInstance(app().getContext().getApplicationContext()).setValue("is_in_call", true);

        // Each resume restarts the ringtone and the timeout; startCallTimeoutHandler removes any
        // pending runnable first, so only one timeout is queued at a time.
        startRingtone();

        startCallTimeoutHandler();
    }

    @Override
    public void onPause() {
        super.onPause();

        SettingsController.getInstance(app().getContext().getApplicationContext()).setValue("is_in_call", false);

        // A pause while this window still has focus counts as a decline; a pause after focus has
        // already gone elsewhere leaves the call pending.
        if (hasWindowFocus()) {
            rejectCall();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver is set to null after unregistering, so it is unregistered only once.
        if (mStateReceiver != null) {
            unregisterReceiver(mStateReceiver);
            mStateReceiver = null;
        }

        // Clears the bound views; the binding throws if unbind runs a second time.
        unbinder.unbind();

        // A pause without window focus refuses nothing, so the timeout and the ringtone may still
        // be running here.
        stopCallTimeoutHandler();
        stopRingtone();
        mAudioPlayer = null;
        mHandler = null;
    }

    @OnClick(R.id.btn_call_accept)
    public void onAcceptCall() {
        acceptCall();
    }

    @OnClick(R.id.btn_call_decline)
    public void onRejectCall() {
        rejectCall();
    }

    private void startRingtone() {
        if (mAudioPlayer == null) {
            mAudioPlayer = new AudioPlayer();
        }

        // Stops any ringtone left from an earlier resume before starting again.
        mAudioPlayer.stopRingtone();
        mAudioPlayer.playRingtone();
    }

    private void stopRingtone() {
        // Volume keys go back to the default stream once ringing stops.
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

        if (mAudioPlayer != null) {
            mAudioPlayer.stopRingtone();
        }
    }

    /**
     * The accepted flag is set before anything else, so the pause and finish caused by navigation
     * cannot refuse the invite.
     */
    private void acceptCall() {
        mIsCallAccepted = true;

        AgoraServiceWrapper.getInstance().channelInviteAccept(mRemoteCallerData.getChannelId(), mRemoteCallerData.getEmail(), 0);

        stopCallTimeoutHandler();

        stopRingtone();

        navigateToVideoCall();
    }

    /**
     * Both the decline button and every automatic path end here; the timer is stopped even when
     * the call was already accepted.
     */
    private void rejectCall() {
        Helpers.log(Log.ERROR, TAG, "rejectCall|mIsCallAccepted = " + mIsCallAccepted);

        stopCallTimeoutHandler();

        if (!mIsCallAccepted) {
            AgoraServiceWrapper.getInstance().channelInviteRefuse(mRemoteCallerData.getChannelId(), mRemoteCallerData.getEmail(), 0);

            stopRingtone();

            // Leave channel
            AgoraServiceWrapper.getInstance().leaveChannels();

            finish();
        }
    }

    /**
     * The caller record is encoded to JSON again, so VideoCallActivity receives the same
     * REMOTE_USER_JSON this screen got.
     */
    private void navigateToVideoCall() {
        Intent intent = new Intent(this, VideoCallActivity.class);
        intent.putExtra("REMOTE_USER_JSON", Helpers.fromObjectToJson(mRemoteCallerData));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // finish only schedules this screen's teardown, so starting the next activity afterwards
        // still works.
        finish();
        startActivity(intent);
    }

    // ============= Call Timeout Handler =============
    private void startCallTimeoutHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        // Removing first means that repeated resumes restart the countdown rather than queue
        // several timeouts.
        mHandler.removeCallbacks(mCallTimeoutRunnable);
        mHandler.postDelayed(mCallTimeoutRunnable, Constants.App.CALL_INITIATING_TIMEOUT_PEER);
    }

    private void stopCallTimeoutHandler() {
        if (mHandler != null) {
            // Stop the call timer
            mHandler.removeCallbacks(mCallTimeoutRunnable);
        }
    }
}
