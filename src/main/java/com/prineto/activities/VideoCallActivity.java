/*
 * Runs one Agora video call through AgoraServiceWrapper with the remote caller described by the
 * REMOTE_USER_JSON intent extra. Engine events arrive as app broadcasts and drive hang-up,
 * channel-message handling and the start of the introductory timer. For Admirer calls, a
 * one-second Timer fills a progress bar and offers an accept panel partway through. If both sides
 * accept before the bar is full, the call becomes a Friend call; if the bar fills first, the call
 * hangs up and the contact is removed as a non-match. The two acceptance flags and mCallType are
 * the shared state these paths read, and onPause ends the call whenever the screen leaves the
 * foreground.
 */
package com.prineto.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prineto.R;
import com.prineto.controllers.SettingsController;
import com.prineto.customviews.PopupConfirm;
import com.prineto.dataproviders.CallerData;
import com.prineto.dataproviders.DataProvider;
import com.prineto.dataproviders.Lookup;
import com.prineto.fragments.ReportAbuseFragment;
import com.prineto.listeners.VolleyResponseListener;
import com.prineto.network.RestMethods;
import com.prineto.services.AgoraServiceWrapper;
import com.prineto.utils.Constants;
import com.prineto.utils.Helpers;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The only background thread started here is the Timer's, and its task hands each tick back
 * through runOnUiThread before any view is touched.
 */
public class VideoCallActivity extends BaseActivity {
    private final String TAG = VideoCallActivity.class.getSimpleName();
    /**
     * Filled by ButterKnife.bind in onCreate after setContentView; these bound views are null
     * before that and stale after unbinder.unbind in onDestroy.
     */
    @BindView(R.id.local_view)
    FrameLayout mLocalPreviewFrame;
    @BindView(R.id.remote_view)
    FrameLayout mRemotePreviewFrame;
    @BindView(R.id.call_duration_progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.local_username)
    TextView mLocalUsernameTextView;
    @BindView(R.id.remote_username)
    TextView mRemoteUsernameTextView;
    @BindView(R.id.user_match_message_text_view)
    TextView mUserMatchTextView;
    private Unbinder unbinder;
    /**
     * Set only by sendAcceptInvitationMessage when the local user taps accept. Together with
     * mIsDestinationInvitationAccepted it forms the match test used by addFriendContact,
     * checkInvitationAcceptanceState, updateAdmirerCallProgress, updateProgressBar and
     * onRejectCall.
     */
    private boolean mIsInvitationAccepted = false;
    /**
     * Set only when a channel message arrives from the remote caller on the remote caller's
     * channel; neither acceptance flag is ever reset for the life of the activity.
     */
    private boolean mIsDestinationInvitationAccepted = false;
    /**
     * Each visibility change loads fresh animations into these fields and attaches a new listener,
     * so they hold only the most recent ones.
     */
    private Animation mSlideUpAnimation, mSlideDownAnimation;
    /**
     * Created lazily inside main-thread callbacks; it runs the 5000 ms hide of the match banner
     * and the 250 ms delay before the delete confirmation.
     */
    private Handler mHandler;
    private CallerData mRemoteCallerData;
    /**
     * Timer and task are created together by startAdmirerCallTask and are not cleared when
     * cancelled, so once started the task can never be scheduled again for this activity.
     */
    private Timer mTimer;
    private AdmirerCallProgressTask mAdmirerCallProgressTask;
    private SurfaceView mLocalPreview;
    private SurfaceView mRemotePreview;
    /**
     * Wall-clock start in milliseconds, set at the end of onCreate and possibly replaced by
     * onRestoreInstanceState.
     */
    private long mCallStartTime = 0;
    /**
     * Replaced from the remote caller data in onCreate. updateAdmirerCallProgress switches it from
     * Admirer to Friend once both sides accept, which changes how hang-up, local-view taps and the
     * timer behave.
     */
    private int mCallType = AgoraServiceWrapper.CallType.Friend;
    /**
     * Makes leaveChannelAndStopPreview take effect only once, since both onPause and onHangupCall
     * call it and the finish in onHangupCall leads on to onPause.
     */
    private boolean mIsChannelLeavedAndStopPreview = false;
    /**
     * Limits the acceptance message to one resend, however many send errors arrive.
     */
    private boolean mIsAcceptMessageResent = false;
    private BroadcastReceiver mStateReceiver;
    {
        // Created in an instance initializer so it already exists when onCreate registers it;
        // onDestroy unregisters it and clears the field.
        mStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without an action are dropped before anything is logged.
                if (intent == null || intent.getAction() == null)
                    return;

                Helpers.log(Log.ERROR, TAG, "[VideoCallActivity|EventReceiver|onReceive]");
                Helpers.log(Log.ERROR, TAG, "[VideoCallActivity|Action] > " + intent.getAction());

                // Actions with no case are ignored; the filter from getStateFilter lets only these
                // nine through.
                switch (intent.getAction()) {
                    // A successful send needs no follow-up.
                    case "com.prineto.Agora.MESSAGE_SEND_SUCCESS":
                        break;

                    case "com.prineto.Agora.MESSAGE_SEND_ERROR":
                        // A failed send is sent once more; the acceptance and addFriendContact
                        // are not repeated.
                        if (!mIsAcceptMessageResent) {
                            mIsAcceptMessageResent = true;
                            AgoraServiceWrapper.getInstance().messageChannelSend(mRemoteCallerData.getChannelId(), "contactAccepted");
                        }
                        break;

                    case "com.prineto.Agora.MESSAGE_CHANNEL_RECEIVED":
                        onMessageChannelReceive(intent);
                        break;

                    // Losing the connection, the peer going offline, a rejection and an end-call
                    // broadcast all end the call the same way, through onHangupCall.
                    case "com.prineto.Agora.CONNECTION_LOSS":
                        onHangupCall();
                        break;

                    case "com.prineto.Agora.PEER_OFFLINE":
                        onHangupCall();
                        break;

                    // Whichever first-frame event comes first starts the introductory timer. The
                    // second event is ignored because the Timer already exists, and non-Admirer
                    // calls ignore both.
                    case "com.prineto.Agora.FIRST_LOCAL_VIDEO_FRAME":
                        startAdmirerCallTask();
                        break;

                    case "com.prineto.Agora.FIRST_REMOTE_VIDEO_FRAME_DECODED":
                        startAdmirerCallTask();
                        break;

                    case "com.prineto.Agora.REJECT_CALL":
                        onHangupCall();
                        break;

                    case "com.prineto.Agora.END_CALL":
                        onHangupCall();
                        break;
                }
            }
        };
    }

    /**
     * Lists the same nine actions the receiver's switch handles, so adding an action needs a
     * change in both places.
     */
    private IntentFilter getStateFilter() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.prineto.Agora.CONNECTION_LOSS");
        filter.addAction("com.prineto.Agora.PEER_OFFLINE");
        filter.addAction("com.prineto.Agora.FIRST_LOCAL_VIDEO_FRAME");
        filter.addAction("com.prineto.Agora.FIRST_REMOTE_VIDEO_FRAME_DECODED");
        filter.addAction("com.prineto.Agora.MESSAGE_SEND_ERROR");
        filter.addAction("com.prineto.Agora.MESSAGE_SEND_SUCCESS");
        filter.addAction("com.prineto.Agora.MESSAGE_CHANNEL_RECEIVED");
        filter.addAction("com.prineto.Agora.REJECT_CALL");
        filter.addAction("com.prineto.Agora.END_CALL");

        return filter;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so a recreated activity keeps measuring from the first start instead of from its
        // own onCreate.
        outState.putLong("CALL_START_TIME", mCallStartTime);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so the saved value overwrites the start time that onCreate has
        // just recorded.
        mCallStartTime = savedInstanceState.getLong("CALL_START_TIME");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the call screen turn the display on, show above the lock screen and dismiss the
        // keyguard, and keeps the screen on for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );

        // From API 33 the receiver is registered as not exported, so only broadcasts sent by this
        // app are delivered. Older versions take no flag; there senders must hold the app's own
        // signature permission, which other apps cannot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mStateReceiver, getStateFilter(), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mStateReceiver, getStateFilter(), getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);

        setContentView(R.layout.activity_video_call);

        unbinder = ButterKnife.bind(this);

        // Parsed before initUIResources, which reads the remote first name and the call type taken
        // from this object.
        mRemoteCallerData = Helpers.fromJsonToObject(getIntent().getStringExtra("REMOTE_USER_JSON"), CallerData.class);
        mCallType = mRemoteCallerData.getCallType();

        initUIResources();

        // Taken after the previews and audio are set up, so that setup time is not counted in the
        // reported duration.
        mCallStartTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the app as in a call only while this screen is in the foreground; onPause clears
        // the flag again.
        SettingsController.getInstance(app().getContext().getApplicationContext()).setValue("is_in_call", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        SettingsController.getInstance(app().getContext().getApplicationContext()).setValue("is_in_call", false);
        // Any loss of the foreground ends the call: the channel is left, the timer is stopped and
        // the activity finishes. This path neither reports call time nor deletes the contact; only
        // onHangupCall does that.
        leaveChannelAndStopPreview();
        stopAdmirerCallTask();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and clearing keep the receiver from being unregistered twice.
        if (mStateReceiver != null) {
            unregisterReceiver(mStateReceiver);
            mStateReceiver = null;
        }

        unbinder.unbind();

        mLocalPreview = null;
        mRemotePreview = null;
        mSlideUpAnimation = null;
        mSlideDownAnimation = null;
        mRemoteCallerData = null;
        mAdmirerCallProgressTask = null;
        mTimer = null;
        mHandler = null;
    }

    @OnClick(R.id.btn_accept_invite)
    public void onAcceptInvite() {
        sendAcceptInvitationMessage();
    }

    @OnClick(R.id.btn_options_view)
    public void onShowOptionsView() {
        showOptionsPopup();
    }

    @OnClick(R.id.btn_hangup)
    public void onRejectCall() {
        // In an introductory call before both sides accept, hanging up only closes the screen.
        // onPause then leaves the channel, but no call time is reported and no contact is removed.
        if (mCallType == AgoraServiceWrapper.CallType.Admirer && !(mIsInvitationAccepted && mIsDestinationInvitationAccepted))
            finish();
        else
            onHangupCall();
    }

    private void initUIResources() {
        mRemoteUsernameTextView.setText(mRemoteCallerData.getFirstName());
        mLocalUsernameTextView.setText(DataProvider.getInstance().getUserProfile().getFirstName());

        // The bar's maximum is the introductory length in ticks. Friend calls keep the bar full,
        // while Admirer calls start it empty and turn on the engine's pre-processing.
        mProgressBar.setMax(Constants.App.INTRODUCTORY_CALL_LENGTH);
        mProgressBar.setProgress(Constants.App.INTRODUCTORY_CALL_LENGTH);

        if (mCallType == AgoraServiceWrapper.CallType.Admirer) {
            AgoraServiceWrapper.getInstance().enablePreProcessing(true);
            mProgressBar.setProgress(0);
        }
        else {
            AgoraServiceWrapper.getInstance().enablePreProcessing(false);
        }

        // Both renderer views are attached before audio and the preview are started.
        initLocalPreview();
        initRemotePreview();

        AgoraServiceWrapper.getInstance().enableAudio();
        AgoraServiceWrapper.getInstance().startPreview();
    }

    private void initLocalPreview() {
        // Local Preview
        mLocalPreview = RtcEngine.CreateRendererView(getApplicationContext());
        // With both z-order flags off, this surface is not placed above the window or above other
        // media surfaces.
        mLocalPreview.setZOrderOnTop(false);
        mLocalPreview.setZOrderMediaOverlay(false);
        // A tap on one's own video toggles the hang-up bar, but onClickLocalView acts only on
        // Friend calls.
        mLocalPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickLocalView();
            }
        });

        // The local canvas is bound to the wrapper's own uid and uses the hidden render mode,
        // which fills the view and crops the overflow.
        AgoraServiceWrapper.getInstance().getRtcEngine().setupLocalVideo(new VideoCanvas(mLocalPreview, VideoCanvas.RENDER_MODE_HIDDEN, AgoraServiceWrapper.getInstance().getUid()));
        // Uses one fixed entry of the wrapper's VideoProfile table for the local stream.
        AgoraServiceWrapper.getInstance().setVideoProfile(AgoraServiceWrapper.VideoProfile[2], false);

        // Add to the local container
        mLocalPreviewFrame.removeAllViews();
        mLocalPreviewFrame.addView(mLocalPreview);
    }

    private void initRemotePreview() {
        // Remote Preview
        mRemotePreview = RtcEngine.CreateRendererView(getApplicationContext());
        mRemotePreview.setZOrderOnTop(false);
        mRemotePreview.setZOrderMediaOverlay(false);

        // The remote canvas is bound to getPeerUid as it reads at this moment, during onCreate.
        AgoraServiceWrapper.getInstance().getRtcEngine().setupRemoteVideo(new VideoCanvas(mRemotePreview, VideoCanvas.RENDER_MODE_HIDDEN, AgoraServiceWrapper.getInstance().getPeerUid()));

        // Add to the remote container
        mRemotePreviewFrame.removeAllViews();
        mRemotePreviewFrame.addView(mRemotePreview);
    }

    private void onClickLocalView() {
        // Admirer calls never show the hang-up bar on a tap.
        if (mCallType != AgoraServiceWrapper.CallType.Friend)
            return;

        int currentVisibility = findViewById(R.id.layout_call_hang_up).getVisibility();

        switch (currentVisibility) {
            case View.GONE:
            case View.INVISIBLE:
                changeCallHangUpViewVisibility(View.VISIBLE);
                // changeCallHangUpViewVisibility has just left the bar GONE through
                // hideAllDecedentLayouts. Setting it INVISIBLE here gives it layout space while
                // the slide-up runs, and the animation's start listener then makes it VISIBLE.
                findViewById(R.id.layout_call_hang_up).setVisibility(View.INVISIBLE);
                break;

            case View.VISIBLE:
                changeCallHangUpViewVisibility(View.GONE);
                break;
        }
    }

    private void onHangupCall() {
        // If the wrapper is missing, the screen just closes and no time is reported. Otherwise the
        // channel is left first, and then the duration measured up to this moment is posted.
        if (AgoraServiceWrapper.getInstance() != null) {
            leaveChannelAndStopPreview();
            updateCallTimeToServer();
        }
        else {
            finish();
            return;
        }

        // While mCallType is still Admirer, the contact is removed as NO_MATCH and the no-match
        // panel stays on screen instead of the activity finishing. Friend calls, including Admirer
        // calls already switched by a match, close at once.
        if (mCallType == AgoraServiceWrapper.CallType.Admirer) {
            deleteContact((int) mRemoteCallerData.getUserID(), Lookup.ContactType.NO_MATCH.getValue(), true);
            stopAdmirerCallTask();
            changeNoMatchHangupViewVisibility(View.VISIBLE);
        }
        else
            finish();
    }

    private void leaveChannelAndStopPreview() {
        // Every call after the first returns here, so the wrapper's leave runs once per activity.
        if (mIsChannelLeavedAndStopPreview == true)
            return;

        AgoraServiceWrapper.getInstance().leaveChannelsAndStopPreview();
        mIsChannelLeavedAndStopPreview = true;
    }

    /**
     *  Call duration.
     **/

    private long getTotalCallTimeInSeconds() {
        // Integer division truncates: 59,999 ms gives 59 s, and anything under 1,000 ms gives 0,
        // which updateCallTimeToServer does not report.
        long callEnd = System.currentTimeMillis();

        return ((callEnd - mCallStartTime) / 1000); // Convert ms to second
    }

    private int getMyCallerType() {
        // The local role is the opposite of the remote one: a remote Sender makes this side
        // Receiver, and any other remote value gives Sender.
        int callerType = AgoraServiceWrapper.CallerType.Sender; // default

        if (mRemoteCallerData.getCallerType() == AgoraServiceWrapper.CallerType.Sender)
            callerType = AgoraServiceWrapper.CallerType.Receiver;

        return callerType;
    }

    private void updateCallTimeToServer() {
        long callTimeInSeconds = getTotalCallTimeInSeconds();

        Helpers.log(Log.ERROR, TAG, "Total Call Duration in seconds: " + callTimeInSeconds);

        // Durations of zero or less are not sent. The request result is only logged, with no retry
        // and no change to the UI.
        if (callTimeInSeconds > 0) {
            try {
                RestMethods.updateCallTime(VideoCallActivity.this, getMyCallerType(), callTimeInSeconds, new VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        Helpers.log(Log.ERROR, TAG, "[updateCallTimeToServer|onError] > " + message);
                    }

                    @Override
                    public void onResponse(Object response) {
                        Helpers.log(Log.ERROR, TAG, "[updateCallTimeToServer|onResponse] > " + response.toString());
                    }
                });
            } catch (Exception e) {
                Helpers.log(Log.ERROR, TAG, "[updateCallTimeToServer|Exception] > " + e.getMessage().toString());
                e.printStackTrace();
            }
        }
    }

    private void sendAcceptInvitationMessage() {
        // The flag is set before addFriendContact so that, if the remote side has already
        // accepted, the contact is added now; otherwise onMessageChannelReceive adds it when the
        // remote acceptance arrives.
        mIsInvitationAccepted = true;
        changeInvitationAcceptViewVisibility(View.GONE);

        this.addFriendContact();

        // This is the kind of channel message that onMessageChannelReceive takes from the other
        // party as its acceptance. A send error triggers the single resend in the receiver.
        AgoraServiceWrapper.getInstance().messageChannelSend(
                mRemoteCallerData.getChannelId(),
                "contactAccepted"
        );
    }

    private void addFriendContact() {
        // Proceeds only when both sides have accepted, so whichever of the two acceptance events
        // completes the pair makes the request; errors are only logged.
        if (mRemoteCallerData != null
                && mIsInvitationAccepted
                && mIsDestinationInvitationAccepted) {
            try {
                RestMethods.setFriendContact((int) mRemoteCallerData.getUserID(), VideoCallActivity.this, new VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        Helpers.log(Log.ERROR, TAG, "[onError] > " + message);
                    }

                    @Override
                    public void onResponse(Object response) {
                        Helpers.log(Log.ERROR, TAG, "[onResponse] > " + response.toString());
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                Helpers.log(Log.ERROR, TAG, "[addFriendContact] : Exception " + ex.getMessage());
            }
        }
    }

    private void checkInvitationAcceptanceState() {
        // Shows the match banner and hides it 5000 ms later; it is called from
        // updateAdmirerCallProgress on the tick that detects the match.
        if (mIsInvitationAccepted && mIsDestinationInvitationAccepted) {
            changeYouMatchViewVisibility(View.VISIBLE);

            if (mHandler == null)
                mHandler = new Handler();
            // The delayed hide goes through the same hide-all step as every panel change, so it
            // also hides any other panel that is showing at that time.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeYouMatchViewVisibility(View.GONE);
                }
            }, 5000);

            app().getContactsCount();
        }
    }

    private void showOptionsPopup() {
        // The options button is hidden while either popup is open and is restored when the popup
        // is dismissed.
        new PopupConfirm().init(
                this,
                getString(R.string.what_would_you_like_to_do),
                getString(R.string.option_delete_admirer),
                getString(R.string.option_report_abuse),
                new PopupConfirm.EventListener() {
                    @Override
                    public void onPositiveClick() {
                        // The delete confirmation opens 250 ms after the positive choice rather
                        // than inside the click handler.
                        if (mHandler == null)
                            mHandler = new Handler();

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showPopupConfirmDeleteContact();
                            }
                        }, 250);
                    }

                    @Override
                    public void onNegativeClick() {
                        // Report abuse opens as a dialog fragment over the call, and the call
                        // keeps running.
                        showReportAbuseScreen();
                    }

                    @Override
                    public void onPopupShow() {
                        findViewById(R.id.btn_options_view).setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onPopupDismissed() {
                        findViewById(R.id.btn_options_view).setVisibility(View.VISIBLE);
                    }
                })
                .show();
    }

    private void showPopupConfirmDeleteContact() {
        new PopupConfirm().init(
                this,
                getString(R.string.want_to_delete),
                getString(R.string.yes_delete_admirer),
                getString(R.string.no_change_my_mind),
                new PopupConfirm.EventListener() {
                    @Override
                    public void onPositiveClick() {
                        Helpers.log(Log.ERROR, TAG, "[Delete selected email] > " + mRemoteCallerData.getEmail());
                        // Deleting here uses UNSEEN with removeFriend true and leaves the call
                        // running; only the result is logged.
                        deleteContact((int) mRemoteCallerData.getUserID(), Lookup.ContactType.UNSEEN.getValue(), true);
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onPopupShow() {
                        findViewById(R.id.btn_options_view).setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onPopupDismissed() {
                        findViewById(R.id.btn_options_view).setVisibility(View.VISIBLE);
                    }
                })
                .show();
    }

    private void deleteContact(int contactID, String contactType, boolean removeFriend) {
        // Any exception while building the request is caught and logged, so the caller goes on as
        // if nothing failed.
        try {
            RestMethods.removeContact(
                    VideoCallActivity.this,
                    contactID,
                    contactType,
                    removeFriend,
                    new VolleyResponseListener() {
                        @Override
                        public void onError(String message) {
                            Helpers.log(Log.ERROR, TAG, "[onError] > " + message);
                        }

                        @Override
                        public void onResponse(Object response) {
                            Helpers.log(Log.ERROR, TAG, "[onResponse] > " + response.toString());

                            if (response != null) {
                                try {
                                    JSONObject responseObject = new JSONObject(response.toString());

                                    if (responseObject == null) return;

                                    // getBoolean throws JSONException when "status" is missing or
                                    // not a boolean, and the catch below handles that; either
                                    // result is only logged.
                                    boolean isDeleted = responseObject.getBoolean("status");
                                    if (isDeleted) {
                                        Helpers.log(Log.ERROR, TAG, "[Contact deleted]");
                                    } else {
                                        Helpers.log(Log.ERROR, TAG, "[Unable to delete contact]");
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    Helpers.log(Log.ERROR, TAG, "[String to JsonObject] > " + ex.getMessage());
                                }
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            Helpers.log(Log.ERROR, TAG, "[deleteContact] : Exception " + ex.getMessage());
        }
    }

    private void showReportAbuseScreen() {
        ReportAbuseFragment reportAbuseFragment = ReportAbuseFragment.newInstance();

        Bundle bundleArguments = new Bundle();
        // The abuser id reaches the fragment as an int argument under "abuser_id".
        bundleArguments.putInt("abuser_id", (int) mRemoteCallerData.getUserID());
        reportAbuseFragment.setArguments(bundleArguments);

        reportAbuseFragment.show(getSupportFragmentManager(), "report_abuse");
    }

    private void updateAdmirerCallProgress() {
        // Runs once a second on the main thread while the timer is active. On the first tick after
        // both sides accept, it stops the timer, fills the bar, turns the call into a Friend call
        // and shows the match banner. Because the timer is then cancelled, this branch runs once.
        if (mIsInvitationAccepted && mIsDestinationInvitationAccepted) {
            stopAdmirerCallTask();
            //Change call type (make as a matched call)
            mCallType = AgoraServiceWrapper.CallType.Friend;
            AgoraServiceWrapper.getInstance().enablePreProcessing(false);
            checkInvitationAcceptanceState();
        }
        else {
            // With a length of 3, the ticks at 0 s, 1 s and 2 s raise the bar to 1, 2 and 3, and
            // the tick at 3 s finds it full and hangs up. The accept panel appears on the tick
            // that starts at SHOW_INVITATION_POPUP_AFTER, so it appears only if that value is
            // below the length.
            int currentProgress = mProgressBar.getProgress();

            if (currentProgress < Constants.App.INTRODUCTORY_CALL_LENGTH) {
                updateProgressBar(currentProgress + 1);

                if (currentProgress == Constants.App.SHOW_INVITATION_POPUP_AFTER) {
                    changeInvitationAcceptViewVisibility(View.VISIBLE);
                }
            }
            else {
                // Hangs up while the call is still Admirer, so onHangupCall removes the contact as
                // NO_MATCH and shows the no-match panel.
                stopAdmirerCallTask();
                this.onHangupCall();
            }
        }
    }

    private void updateProgressBar(final int progress) {
        if (mIsInvitationAccepted && mIsDestinationInvitationAccepted)
            mProgressBar.setProgress(Constants.App.INTRODUCTORY_CALL_LENGTH); //make sure we reset it to the defined max value.
        else
            mProgressBar.setProgress(progress);
    }

    private void startAdmirerCallTask() {
        // Only Admirer calls get the timer; Friend calls keep the full bar set in initUIResources.
        if (mCallType != AgoraServiceWrapper.CallType.Admirer)
            return;

        // Both references are null only if the task has never started. The first-frame events can
        // fire twice, and this check keeps a single Timer.
        if (mAdmirerCallProgressTask == null && mTimer == null) {
            mProgressBar.setProgress(0);
            mTimer = new Timer();
            mAdmirerCallProgressTask = new VideoCallActivity.AdmirerCallProgressTask();
            // Starts with no delay and repeats every 1000 ms on the Timer's own thread.
            mTimer.schedule(mAdmirerCallProgressTask, 0, 1000);
        }
    }

    private void stopAdmirerCallTask() {
        // There is nothing to stop for calls whose timer never started, such as Friend calls.
        if (mAdmirerCallProgressTask == null || mTimer == null)
            return;

        mAdmirerCallProgressTask.cancel();
        mTimer.cancel();
        // The bar is filled after cancelling, and the fields keep the cancelled objects.
        mProgressBar.setProgress(Constants.App.INTRODUCTORY_CALL_LENGTH);
    }

    private void onMessageChannelReceive(Intent intent) {
        if (intent == null)
            return;

        // The message body is not read here. Matching the channel ID against the remote channel
        // and the username against the remote email is what marks the remote acceptance.
        String channelID = intent.getStringExtra("CHANNEL_ID");
        String username = intent.getStringExtra("USERNAME");

        if (channelID.contentEquals(mRemoteCallerData.getChannelId()) && username.contentEquals(mRemoteCallerData.getEmail())) {
            // the remote user accepted the invitation
            mIsDestinationInvitationAccepted = true;

            addFriendContact();
        }
    }

    private void hideAllDecedentLayouts() {
        // Each panel change starts from this state, so only the panel being animated stays on
        // screen; changeNoMatchViewVisibility is the exception, as it does not call this.
        findViewById(R.id.layout_accept_invite).setVisibility(View.GONE);
        findViewById(R.id.layout_call_hang_up).setVisibility(View.GONE);
        findViewById(R.id.layout_you_match).setVisibility(View.GONE);
        findViewById(R.id.layout_not_match).setVisibility(View.GONE);
    }

    private void changeInvitationAcceptViewVisibility(int visibility) {
        hideAllDecedentLayouts();

        // GONE and INVISIBLE both slide the panel down and leave it GONE when the animation ends;
        // VISIBLE slides it up and makes it visible as the animation starts. Other values only
        // clear the panels.
        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE:
                mSlideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
                findViewById(R.id.layout_accept_invite).startAnimation(mSlideDownAnimation);
                mSlideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.layout_accept_invite).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;

            case View.VISIBLE:
                mSlideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                findViewById(R.id.layout_accept_invite).startAnimation(mSlideUpAnimation);
                mSlideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        findViewById(R.id.layout_accept_invite).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;

            default:
                break;
        }
    }

    private void changeYouMatchViewVisibility(int visibility) {
        hideAllDecedentLayouts();

        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE:
                mSlideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
                findViewById(R.id.layout_you_match).startAnimation(mSlideDownAnimation);
                mSlideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.layout_you_match).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;

            case View.VISIBLE:
                // The banner text is the remote first name, a space, then the you_match string.
                mUserMatchTextView.setText(mRemoteCallerData.getFirstName() + " " + getString(R.string.you_match));

                mSlideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                findViewById(R.id.layout_you_match).startAnimation(mSlideUpAnimation);
                mSlideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        findViewById(R.id.layout_you_match).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
        }
    }

    private void changeNoMatchHangupViewVisibility(int visibility) {
        // Unlike the other panel methods, this drives two panels at once: the hang-up bar,
        // recoloured to app_background when shown, and the no-match view, along with the options
        // button.
        hideAllDecedentLayouts();

        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE:
                findViewById(R.id.btn_options_view).setVisibility(View.GONE);
                break;

            case View.VISIBLE:
                findViewById(R.id.btn_options_view).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_call_hang_up).setBackgroundColor(getResources().getColor(R.color.app_background));
                break;
        }

        // changeCallHangUpViewVisibility hides all panels again before animating, and
        // changeNoMatchViewVisibility does not, so both panels end up showing together.
        changeCallHangUpViewVisibility(visibility);
        changeNoMatchViewVisibility(visibility);
    }

    private void changeCallHangUpViewVisibility(int visibility) {
        hideAllDecedentLayouts();

        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE:
                mSlideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
                findViewById(R.id.layout_call_hang_up).startAnimation(mSlideDownAnimation);
                mSlideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.layout_call_hang_up).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;

            case View.VISIBLE:
                mSlideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                findViewById(R.id.layout_call_hang_up).startAnimation(mSlideUpAnimation);
                mSlideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        findViewById(R.id.layout_call_hang_up).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
        }
    }

    private void changeNoMatchViewVisibility(int visibility) {
        // Directions are the reverse of the other panels: showing slides down and hiding slides
        // up. Other panels are not cleared first.
        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE:
                mSlideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                findViewById(R.id.layout_not_match).startAnimation(mSlideUpAnimation);
                mSlideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.layout_not_match).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;

            case View.VISIBLE:
                mSlideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
                findViewById(R.id.layout_not_match).startAnimation(mSlideDownAnimation);
                mSlideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        findViewById(R.id.layout_not_match).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
        }
    }

    /**
     * Timer runs its tasks on a background thread, so each tick is posted to the main thread
     * before updateAdmirerCallProgress touches the progress bar and views.
     */
    private class AdmirerCallProgressTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateAdmirerCallProgress();
                }
            });
        }
    }

}
