/*
 * Records a short profile video from a filtered camera preview, shows it for review, and on
 * acceptance uploads a thumbnail and the video to S3 before updating the user profile on the
 * server. The camera view is built in bindCameraPreview and torn down in releaseCameraPreview as
 * visibility and lifecycle change. toggleRecording drives a timed recording through
 * progressDurationRunnable, and the end-of-recording callback opens the playback dialog.
 * hideVideoPlaybackScreen starts a chain that has to run in order: thumbnail, thumbnail upload,
 * video upload, profile update, server response, navigation. mHandler is shared by all timed and
 * posted work and is recreated on demand wherever it is null.
 */
package com.prineto.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.daasuu.ahp.AnimateHorizontalProgressBar;
import com.prineto.Events.EventType;
import com.prineto.Events.MessageEvent;
import com.prineto.R;
import com.prineto.controllers.CacheController;
import com.prineto.controllers.SettingsController;
import com.prineto.dataproviders.DataProvider;
import com.prineto.dataproviders.Lookup;
import com.prineto.dataproviders.UserProfile;
import com.prineto.listeners.VolleyResponseListener;
import com.prineto.network.RestMethods;
import com.prineto.utils.AwsS3FileTransferUtil;
import com.prineto.utils.Constants;
import com.prineto.utils.Helpers;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.wysaid.camera.CameraInstance;
import org.wysaid.view.CameraGLSurfaceView;
import org.wysaid.view.CameraRecordGLSurfaceView;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * A simple {@link Fragment} subclass.
 */
public class VideoRecordingFragment extends BaseFragment {
    /**
     * Log tag passed to every Helpers.log call in this fragment.
     */
    private final String TAG = VideoRecordingFragment.class.getSimpleName();

    /**
     * Non-null only between bindCameraPreview and releaseCameraPreview; toggleRecording uses it
     * without a null check.
     */
    private CameraRecordGLSurfaceView mCameraView;
    /**
     * True from the start of a recording until toggleRecording or releaseCameraPreview ends it;
     * decides which branch both of those methods take.
     */
    private boolean mIsRecordingVideo = false;
    /**
     * Number of 100 ms ticks in the current recording; reset to 0 on each toggle.
     */
    private int mRecTimeCounter = 0;
    /**
     * Built from the external files directory and the user ID, so each new recording overwrites
     * the previous file for that user.
     */
    private String mRecordVideoAbsolutePath;
    /**
     * Same directory and user ID as the video but with a .png suffix, so one thumbnail per user is
     * kept.
     */
    private String mThumbnailAbsolutePath;
    /**
     * Playback dialog shown after a recording; cleared when it is hidden or the view is destroyed.
     */
    private VideoPlaybackFragment mVideoPlaybackFragment;
    /**
     * Created lazily because it is set to null in onDestroyView; every user checks for null and
     * creates a new one.
     */
    private Handler mHandler;
    /**
     * Chosen once in onCreate; it selects the layout and lets onResume bind the preview without a
     * visibility hint.
     */
    private boolean mIsAccountUnverified = false;
    /**
     * Path returned by the thumbnail upload; written into the profile later by updateProfileData.
     */
    private String mS3ImageMediaPath;
    /**
     * Path returned by the video upload and sent to the server as the video URL.
     */
    private String mS3VideoMediaPath = null;
    /**
     * One transfer helper, created on first use, is reused for the thumbnail and the video upload.
     */
    private AwsS3FileTransferUtil mAwsS3FileTransferUtil = null;
    /**
     * Filter config given to the preview in its creation callback.
     */
    private String mFilterConfig = "@adjust hsv -1 -1 -1 -1 -1 -1";
    /**
     * Holds the last event fired to the app; every fire builds a new event and stores it here.
     */
    private MessageEvent mMessageEvent = null;

    /**
     * These views come from ButterKnife and are null after unbind, which is why most methods check
     * them before use.
     */
    @BindView(R.id.surfaceFrame) FrameLayout mSurfaceFrame;
    @BindView(R.id.progress_bar) AnimateHorizontalProgressBar mDurationProgressbar;
    @BindView(R.id.progress_message) TextView mProgressMessageView;
    @BindView(R.id.surfaceViewProgressBar) ProgressBar mProgressBar;
    @BindView(R.id.capture_video) Button mCaptureVideoBtn;
    @BindView(R.id.imgView_down) ImageView mDownArrowImageView;

    /**
     * Returned by ButterKnife.bind; unbinding it in onDestroyView clears the bound view fields.
     */
    private Unbinder unbinder;

    public VideoRecordingFragment() {
        // Required empty public constructor
    }

    /**
     *
     * @return A new instance of fragment VideoRecordingFragment.
     */
    public static VideoRecordingFragment newInstance() {
        // No arguments are set; all state comes from DataProvider and the recording itself.
        VideoRecordingFragment fragment = new VideoRecordingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hardware-acceleration flag is set on the host activity's window, so it affects the
        // whole activity and not only this fragment.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                           WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Compared against the account status at creation; parseServerResponse later changes the
        // status but not this flag.
        if (Lookup.AccountStatus.UNVERIFIED.getValue().equals(DataProvider.getInstance().getUserAccount().getAccountStatusType())) {
            mIsAccountUnverified = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // Both layouts must contain every @BindView ID, since ButterKnife throws for a required
        // view it cannot find.
        if (mIsAccountUnverified) {
            view = inflater.inflate(R.layout.fragment_video_recording_new_account, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_video_recording, container, false);
        }

        // Binding has to happen before onViewCreated, because initUIResources reads the bound
        // views.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Puts the duration bar on its recording scale and shows the down arrow.
        initUIResources();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unverified accounts bind here. Other accounts get the preview through
        // setUserVisibleHint(true), and here again when their page is shown, as onPause releases it.
        if (mIsAccountUnverified || getUserVisibleHint()) {
            bindCameraPreview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the camera and any running recording whenever the fragment leaves the foreground.
        releaseCameraPreview();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Release runs before unbind because a running recording is ended with initUIResources and
        // the capture button, which are bound views.
        releaseCameraPreview();
        mVideoPlaybackFragment = null;
        mAwsS3FileTransferUtil = null;
        unbinder.unbind();
        mMessageEvent = null;
        // Pending runnables are not removed here; dropping the reference only makes later users
        // build a new handler.
        mHandler = null;

        Helpers.log(Log.ERROR, TAG, "onDestroyView");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pager visibility drives the preview: showing the page binds a new camera view, hiding it
        // releases the current one.
        if (isVisibleToUser) {
            bindCameraPreview();
        } else {
            releaseCameraPreview();
        }
    }

    /**
     * Start & stop recording the video
     */
    @OnClick(R.id.capture_video)
    public void onStartVideoRecording() { toggleRecording(); }

    /**
     * Resets the duration bar and shows the down arrow.
     */
    private void initUIResources () {
        // Shared spinner setup for the surface-view progress bar.
        Helpers.setProgressBarConfiguration(getActivity(),
                mProgressBar);

        if (mDurationProgressbar != null) {
            mDurationProgressbar.getLayoutParams().height = (int) Helpers.getDeviceHeight(1.0);
            // Scale of 100000 matches toggleRecording and progressDurationRunnable, where each
            // tick adds 1000, so 100 ticks fill the bar.
            mDurationProgressbar.setMax(100000);
            mDurationProgressbar.setProgress(0);
        }

        if (mDownArrowImageView != null) {
            mDownArrowImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bind camera/video-recording preview
     */
    private void bindCameraPreview() {
        // The spinner is shown at the start of the bind and hidden again at its end.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        // A new view is built on every bind; the one of the previous bind is released first and
        // removeAllViews drops it.
        releaseCameraPreview();
        // A fresh GL view each time, with no attribute set, so all camera settings are made in
        // code below.
        mCameraView = new CameraRecordGLSurfaceView(getActivity(),
                null);
        mCameraView.setBackgroundDrawable(null);
        mSurfaceFrame.removeAllViews();
        mSurfaceFrame.addView(mCameraView);
        mCameraView.presetCameraForward(false);
        // Recording size comes from the app constants; the view is then stretched to fill its
        // frame by setFitFullView.
        mCameraView.presetRecordingSize(Constants.App.PREVIEW_WIDTH, Constants.App.PREVIEW_HEIGHT);
        mCameraView.setFitFullView(true);
        mCameraView.setZOrderOnTop(false);
        mCameraView.setZOrderMediaOverlay(false);

        // The creation callback comes later; only when it reports success is the filter applied
        // and the view resumed, otherwise the preview stays paused.
        mCameraView.setOnCreateCallback(new CameraGLSurfaceView.OnCreateCallback() {
            @Override
            public void createOver(boolean success) {
                if (success) {
                    mCameraView.setFilterWithConfig(mFilterConfig);
                    mCameraView.onResume();
                    Helpers.log(Log.ERROR, TAG, "view create OK");
                } else {
                    Helpers.log(Log.ERROR, TAG, "view create failed!");
                }
            }
        });

        // Each bind shows the state of an upload that was marked running, then resets that stored
        // state.
        checkLastUploading();

        // This runs before the creation callback has necessarily fired, so the spinner covers only
        // this method and not the camera start-up.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Un-bind camera preview, once it no in use
     */
    private void releaseCameraPreview() {
        if (mCameraView != null) {
            // The shared camera instance is stopped before the view is released.
            CameraInstance.getInstance().stopCamera();
            // A recording that is still running is ended without showing playback, its timer is
            // cancelled and the capture button is enabled again.
            if (mIsRecordingVideo) {
                initUIResources();
                mCameraView.setClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                mCameraView.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback() {
                    @Override
                    public void endRecordingOK() {
                        Helpers.log(Log.ERROR, TAG, "End recording OK");
                    }
                });
                mHandler.removeCallbacks(progressDurationRunnable);
                mIsRecordingVideo = false;
                if (mCaptureVideoBtn != null) {
                    mCaptureVideoBtn.setEnabled(true);
                }
            }
            // After release and pause the reference is dropped, so the next bind builds a new
            // view.
            mCameraView.release(null);
            mCameraView.onPause();
            mCameraView = null;
        }
    }

    /**
     * Timer for a recording: it ticks every 100 ms, advances the duration bar and ends the
     * recording when the limit is passed.
     */
    private Runnable progressDurationRunnable = new Runnable() {
        @Override
        public void run() {
            int REC_TIME_LIMIT = 100;

            // Trace: the counter goes from 0 to 101 over 101 ticks, roughly 10 seconds; the next
            // run, with 101 > 100, takes the stop branch.
            if (mRecTimeCounter <= REC_TIME_LIMIT) {
                mRecTimeCounter++;

                if (mDurationProgressbar != null) {
                    mDurationProgressbar.setProgress(mRecTimeCounter * 1000);
                }
                if (mHandler == null) {
                    mHandler = new Handler();
                }
                mHandler.postDelayed(this, 100);
            } else {
                // Stop it after cross max-time limit...
                try {
                    // Blocks the handler's thread for 200 ms before stopping; an interruption is
                    // only printed.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // mIsRecordingVideo is still true here, so this takes the stop branch and opens
                // playback.
                toggleRecording();
            }
        }
    };

    /**
     * Starts recording when idle, otherwise stops it and shows the playback.
     */
    private void toggleRecording() {
        // Both branches reset the counter and bar, so a stopped recording leaves an empty bar and
        // a new one starts from zero.
        mRecTimeCounter = 0;
        if (mDurationProgressbar != null) {
            // An upload may have left the bar on its percent scale.
            mDurationProgressbar.setMax(100000);
            mDurationProgressbar.setProgress(0);
        }
        if (mHandler == null) {
            mHandler = new Handler();
        }

        // The capture button is disabled while recording, so a stop normally comes from the time
        // limit in progressDurationRunnable.
        if (mIsRecordingVideo) {
            mHandler.removeCallbacks(progressDurationRunnable);
            mIsRecordingVideo = false;
            if (mCaptureVideoBtn != null) {
                mCaptureVideoBtn.setEnabled(true);
            }
            // Clearing the red tint set at the start of the recording.
            mCameraView.setClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            // Playback is opened only from this callback, after the recorder reports that it
            // finished.
            mCameraView.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback() {
                @Override
                public void endRecordingOK() {
                    Helpers.log(Log.ERROR, TAG, "End recording OK");

                    // Show video playback generation
                    showVideoPlaybackScreen();
                }
            });
            // Logged at once; the file may not be complete until the callback fires.
            Helpers.log(Log.ERROR, TAG, " Video Recorded @ " + mRecordVideoAbsolutePath);
        } else {
            Helpers.log(Log.ERROR, TAG, "Start recording...");
            mIsRecordingVideo = true;
            if (mCaptureVideoBtn != null) {
                mCaptureVideoBtn.setEnabled(false);
            }
            // Red overlay at 0.3 alpha marks the preview as recording.
            mCameraView.setClearColor(1.0f, 0.0f, 0.0f, 0.3f);
            // Throws if the fragment is detached or external storage is unavailable, since
            // getActivity or getExternalFilesDir would then return null.
            mRecordVideoAbsolutePath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/" + DataProvider.getInstance().getUserAccount().getUserID() + ".mp4";
            // The start result is only logged; a failed start still leaves the timer running and
            // the state flag set.
            mCameraView.startRecording(mRecordVideoAbsolutePath, new CameraRecordGLSurfaceView.StartRecordingCallback() {
                @Override
                public void startRecordingOver(boolean success) {
                    if (success) {
                        Helpers.log(Log.ERROR, TAG, "Start recording OK");
                    } else {
                        Helpers.log(Log.ERROR, TAG, "Start recording failed");
                    }
                }
            });
            // The first tick runs as soon as the handler gets to it, not after 100 ms.
            mHandler.post(progressDurationRunnable);
        }
    }

    /**
     * Shows the progress of an upload still marked as running, then resets the stored upload state.
     */
    private void checkLastUploading () {
        // Each value is read with a default, so a missing preference counts as no upload in
        // progress.
        int id = (int) SettingsController.getInstance(getActivity()).getValue("uploading_id", 0);
        int transferState = (int) SettingsController.getInstance(getActivity()).getValue("uploading_state", 4);
        String message = (String) SettingsController.getInstance(getActivity()).getValue("uploading_progress_message", "");
        int progressPercent = (int) SettingsController.getInstance(getActivity()).getValue("uploading_progress_percent", 0);

        Helpers.log(Log.ERROR, TAG, "[checkLastUploading]\n");
        Helpers.log(Log.ERROR, TAG, "[ID = " + id +"]\n");
        Helpers.log(Log.ERROR, TAG, "[TransferState = " + transferState +"]\n");
        Helpers.log(Log.ERROR, TAG, "[Message = " + message +"]\n");
        Helpers.log(Log.ERROR, TAG, "[Progress-Percent = " + progressPercent +"]\n");

        // The stored state is an int compared with the enum ordinal, so it must have been saved as
        // TransferState ordinal.
        if (transferState == TransferState.IN_PROGRESS.ordinal()) {
            mMessageEvent = new MessageEvent(EventType.SHOW_MESSAGE, "Uploading in progress.");
            app().fireAppEvent(mMessageEvent);

            if (mCaptureVideoBtn != null) {
                mCaptureVideoBtn.setEnabled(false);
            }

            if (mDownArrowImageView != null) {
                mDownArrowImageView.setVisibility(View.INVISIBLE);
            }

            if (mDurationProgressbar != null) {
                // An upload is shown as a percent, so the bar's scale changes from 100000 to 100.
                mDurationProgressbar.setMax(100);
            }

            if (mHandler == null) {
                mHandler = new Handler();
            }
            // Shows a single snapshot of the stored message and percent; the bar is not updated
            // again from here.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mProgressMessageView != null) {
                        mProgressMessageView.setText(message);
                    }
                    if (mDurationProgressbar != null) {
                        mDurationProgressbar.setProgress(progressPercent);
                        // A negative stored percent switches the bar to indeterminate mode.
                        mDurationProgressbar.setIndeterminate(progressPercent < 0);
                    }
                }
            });
        }

        // Resets the stored state to COMPLETED in every case, so the in-progress message appears
        // only once per saved state.
        AwsS3FileTransferUtil.setPreferencesData(getActivity(), 0, TransferState.COMPLETED, "", 0);
    }

    private void showVideoPlaybackScreen() {
        Bundle bundle = new Bundle();
        // The playback dialog gets the absolute path of the file just recorded.
        bundle.putString("profile_video_name", mRecordVideoAbsolutePath);

        mVideoPlaybackFragment = VideoPlaybackFragment.newInstance();
        mVideoPlaybackFragment.setParentFragment(this);
        mVideoPlaybackFragment.setArguments(bundle);
        // Shown through the activity's fragment manager as a dialog tagged "video_playback".
        mVideoPlaybackFragment.show(getActivity().getSupportFragmentManager(), "video_playback");
    }

    /**
     *
     * @param isVideoAccepted
     * @param mediaCaption
     */
    public void hideVideoPlaybackScreen(boolean isVideoAccepted,
                                        String mediaCaption) {
        // Closes the open playback dialog, rebinds the preview, and for an accepted video keeps
        // the caption and starts the upload chain.
        Helpers.log(Log.ERROR, TAG, "[isVideoAccepted] > " + isVideoAccepted);

        if (mVideoPlaybackFragment != null) {
            mVideoPlaybackFragment.dismiss();

            // Binding the preview again here brings back the camera that was still showing under
            // the dialog.
            setUserVisibleHint(true);
        }

        mVideoPlaybackFragment = null;
        if (isVideoAccepted) {
            // The caption is stored on the shared profile before upload, so updateProfileData
            // sends it with the media URLs.
            DataProvider.getInstance().getUserProfile().setMediaCaption(mediaCaption);

            uploadProfileMediaContents();
        }
    }

    /**
     * Locks the UI for the upload: the capture button stays disabled until a stopLoading call
     * enables it.
     */
    private void uploadProfileMediaContents() {
        if (mCaptureVideoBtn != null) {
            mCaptureVideoBtn.setEnabled(false);
        }

        if (mDownArrowImageView != null) {
            mDownArrowImageView.setVisibility(View.INVISIBLE);
        }

        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressMessageView != null) {
                    // A fixed "preparing: 100%" message shown while the thumbnail is being made.
                    mProgressMessageView.setText(getString(R.string.preparing) + ": " + 100 + "%");
                }
            }
        });

        // Thumbnail generation runs on the calling thread; only success goes on to the thumbnail
        // upload.
        if (generateThumbnailFromVideoFFMPEG()) {
            // Upload image to the server...
            uploadThumbnailToS3();
        } else {
            mMessageEvent = new MessageEvent(EventType.SHOW_MESSAGE, "Sorry, Thumbnail generation process thrown exception!");
            app().fireAppEvent(mMessageEvent);

            // The error popup offers Retry, which runs this method again, or Skip, which uploads
            // the video without a thumbnail.
            thumbnailGenerationErrorPopup("Error", "Sorry, Thumbnail generation process thrown exception!");
        }
    }

    /**
     * Writes a PNG thumbnail of the recorded video next to it.
     *
     * @return false if the thumbnail could not be created
     */
    private Boolean generateThumbnailFromVideoFFMPEG () {
        // i is always 0, so the frame grab below always runs.
        boolean isOk = true;
        int i = 0;
        Bitmap bitmap = null;

        FFmpegMediaMetadataRetriever fmmr = new FFmpegMediaMetadataRetriever();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                fmmr.setDataSource(mRecordVideoAbsolutePath, new HashMap<String, String>());
            } else {
                fmmr.setDataSource(mRecordVideoAbsolutePath);
            }

            fmmr.extractMetadata("album");
            fmmr.extractMetadata("artist");

            if (i == 0) {
                // Frame at time 2, the very start of the video; a null frame makes compress throw,
                // which the catch turns into false.
                bitmap = fmmr.getFrameAtTime(2);
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The PNG format is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            mThumbnailAbsolutePath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/" + DataProvider.getInstance().getUserAccount().getUserID() + ".png";

            // The stream is closed in the inner finally even if the write fails, and that failure
            // is still caught below.
            FileOutputStream fo = new FileOutputStream(mThumbnailAbsolutePath);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }

            if (bitmap != null) {
                bitmap.recycle();
            }
        }  catch (Exception e) {
            isOk = false;
            Helpers.log(Log.ERROR, TAG, "[Exception]");
        } finally {
            // The retriever is released on success and on failure.
            fmmr.release();
        }

        return isOk;
    }

    /**
     *
     * @param title
     * @param message
     */
    public void thumbnailGenerationErrorPopup(String title, String message) {
        // Any exception while building or showing the dialog is swallowed, for example when the
        // fragment has no activity, and no popup appears.
        try {
            AlertDialog.Builder popupBuilder = new AlertDialog.Builder(getActivity());
            popupBuilder.setTitle(title);
            popupBuilder.setMessage(message);
            popupBuilder.setPositiveButton(getString(R.string.retry),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Helpers.log(Log.ERROR, TAG, "Retry clicked");

                            uploadProfileMediaContents();
                        }
                    });
            popupBuilder.setNegativeButton(getString(R.string.skip),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Helpers.log(Log.ERROR, TAG, "Skip clicked");

                            // Skip keeps mS3ImageMediaPath unchanged: null if no thumbnail was
                            // uploaded in this fragment instance, otherwise an earlier path.
                            uploadVideoToS3();
                        }
                    });
            popupBuilder.show();
        } catch (Exception e) {}
    }

    /**
     * Uploads the thumbnail; only its COMPLETED state goes on to the video upload.
     */
    private void uploadThumbnailToS3() {
        if (mDurationProgressbar != null) {
            mDurationProgressbar.setMax(100);
            // A full bar of 100 out of 100 is shown while the thumbnail uploads, since its
            // progress is not reported.
            mDurationProgressbar.setProgress(100);
        }

        try {
            if (mAwsS3FileTransferUtil == null) {
                mAwsS3FileTransferUtil = new AwsS3FileTransferUtil();
            }
            // The S3 path is returned at once, before any state callback, so it is set by the time
            // the video upload starts.
            mS3ImageMediaPath = mAwsS3FileTransferUtil.upload(mThumbnailAbsolutePath,
                    new AwsS3FileTransferUtil.AwsUploadStateReceiver() {
                @Override
                public void onStateReceive(int id,
                                           TransferState state,
                                           int progressPercent,
                                           final String progressMessage) {
                    Helpers.log(Log.ERROR, TAG, "[onStateReceive] > " + id +", " + state + ", " + progressPercent + ", " + progressMessage);

                    switch (state) {
                        // Only COMPLETED moves on to the video upload; FAILED tells the user and
                        // lets them record again; every other thumbnail state is only logged.
                        case COMPLETED:
                            // Upload video...
                            uploadVideoToS3();
                            break;

                        case FAILED:
                            stopLoading("Sorry! Upload service failed. Please try again");
                            break;

                        default:
                            break;
                    }
                }
            });
        } catch (Exception e) {
            Helpers.log(Log.ERROR, TAG, "[Exception] > " + e.getMessage());
            // An exception from creating the helper or starting the upload is shown as a failed
            // upload and unlocks the capture button.
            stopLoading("Sorry! Upload service failed. Please try again");
        }
    }

    /**
     * Uploads the recorded video and reports its progress; the bar is reset to 0 out of 100 first.
     */
    private void uploadVideoToS3() {
        if (mDurationProgressbar != null) {
            mDurationProgressbar.setMax(100);
            mDurationProgressbar.setProgress(0);
        }

        if (mAwsS3FileTransferUtil == null) {
            mAwsS3FileTransferUtil = new AwsS3FileTransferUtil();
        }
        // Unlike the thumbnail upload there is no try here, so an exception reaches the caller,
        // which is the thumbnail callback or the Skip button.
        mS3VideoMediaPath = mAwsS3FileTransferUtil.upload(mRecordVideoAbsolutePath,
                new AwsS3FileTransferUtil.AwsUploadStateReceiver() {
            @Override
            public void onStateReceive(int id,
                                       TransferState state,
                                       final int progressPercent,
                                       final String progressMessage) {
                Helpers.log(Log.ERROR, TAG, "[onStateReceive] > " + id +", " + state + ", " + progressPercent + ", " + progressMessage);

                switch (state) {
                    // Network states are only passed on to the app as messages; the upload keeps
                    // waiting and the UI stays locked.
                    case WAITING_FOR_NETWORK:
                        mMessageEvent = new MessageEvent(EventType.SHOW_MESSAGE,
                                "WAITING_FOR_NETWORK");
                        app().fireAppEvent(mMessageEvent);

                        break;

                    case IN_PROGRESS:
                        if (mHandler == null) {
                            mHandler = new Handler();
                        }
                        // Progress updates are posted to mHandler so the views are changed on the
                        // handler's looper thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressMessageView != null) {
                                    mProgressMessageView.setText(progressMessage);
                                }
                                if (mDurationProgressbar != null) {
                                    mDurationProgressbar.setProgress(progressPercent);
                                    // A negative percent switches the bar to indeterminate, and a
                                    // later non-negative one switches it back.
                                    mDurationProgressbar.setIndeterminate(progressPercent < 0);
                                }
                            }
                        });
                        break;

                    case FAILED:
                        stopLoading("Sorry! Upload service failed. Please try again");

                        break;

                    case COMPLETED:
                        // Both S3 paths are known once the video has completed, so the profile
                        // update can send them.
                        updateProfileData();
                        break;

                    case PENDING_NETWORK_DISCONNECT:
                        mMessageEvent = new MessageEvent(EventType.SHOW_MESSAGE,
                                "PENDING_NETWORK_DISCONNECT");
                        app().fireAppEvent(mMessageEvent);

                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Once media uploaded successfully & received S3-URL address then update the same in application
     */
    private void updateProfileData () {
        try {
            // The dots animation started here is stopped by stopLoading in the UNVERIFIED branch,
            // in the delayed runnable of cacheNewVideo and when the update fails.
            startLoading();

            // The local recording is deleted as soon as the upload has completed, before the
            // profile update is sent.
            Helpers.deleteFile(mRecordVideoAbsolutePath);

            // Media type and both URLs are set on the shared profile, which
            // RestMethods.updateUserProfile then sends.
            DataProvider.getInstance().getUserProfile().setMediaType(getString(R.string.mediaTypeVideo));
            DataProvider.getInstance().getUserProfile().setMediaUrlPhoto(mS3ImageMediaPath);
            DataProvider.getInstance().getUserProfile().setMediaUrlVideo(mS3VideoMediaPath);

            RestMethods.updateUserProfile(getActivity(),
                    new VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Helpers.log(Log.ERROR, TAG, "[updateProfileData: onError] > " + message);
                    // A network or server error shows the failure message and unlocks the capture
                    // button.
                    stopLoading("Sorry! Profile update failed. Please try again");
                }

                @Override
                public void onResponse(Object response) {
                    Helpers.log(Log.ERROR, TAG, "[updateProfileData: onResponse] > " + response.toString());

                    try {
                        // A response that cannot be parsed as JSON is only logged; the loading
                        // state is left as it is.
                        parseServerResponse(new JSONObject(response.toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Helpers.log(Log.ERROR, TAG, "[String to JsonObject] > " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Helpers.log(Log.ERROR, TAG, "[updateProfileData: Exception] > ");
        }
    }

    /**
     *
     * @param response
     */
    private void parseServerResponse(JSONObject response) {
        // Handles the profile update response: on success it replaces the local profile and
        // navigates by the account status held before the update.
        try {
            if (response != null) {
                boolean status = response.getBoolean("status");
                if (status) {
                    // Both success paths need a non-empty userProfile array; without one nothing
                    // further happens.
                    if ((!response.isNull("userProfile")) &&
                        (response.getJSONArray("userProfile") != null) &&
                        (response.getJSONArray("userProfile").length() > 0)) {

                        // Read before it is overwritten with ACTIVE, since the navigation below
                        // depends on the old value.
                        String oldAccountStatus = DataProvider.getInstance().getUserAccount().getAccountStatusType();
                        Helpers.log(Log.ERROR, TAG, "[oldAccountStatus] > " + oldAccountStatus);

                        DataProvider.getInstance().getUserAccount().setAccountStatusType(Lookup.AccountStatus.ACTIVE.getValue());
                        // The first element of the array becomes the new local profile and is
                        // saved with the updated account.
                        DataProvider.getInstance().setUserProfile(Helpers.fromJsonToObject(response.getJSONArray("userProfile").get(0).toString(), UserProfile.class));
                        DataProvider.getInstance().save();

                        // A newly verified account goes to the dashboard; spectator and active
                        // accounts cache the video first; any other old status gets no further
                        // step.
                        if (Lookup.AccountStatus.UNVERIFIED.getValue().equals(oldAccountStatus)) {
                            Helpers.log(Log.ERROR, TAG, "[AccountStatus.UNVERIFIED]");

                            mMessageEvent = new MessageEvent(EventType.NAVIGATE_TO_DASHBOARD);
                            app().fireAppEvent(mMessageEvent);

                            stopLoading();
                        } else if ((Lookup.AccountStatus.SPECTATOR.getValue().equals(oldAccountStatus)) ||
                                    Lookup.AccountStatus.ACTIVE.getValue().equals(oldAccountStatus)) {
                            Helpers.log(Log.ERROR, TAG, "[AccountStatus.ACTIVE or Spectator]");

                            cacheNewVideo();
                        }
                    }
                } else {
                    // stopLoading runs before description is read, so the UI is unlocked even if
                    // getString throws for a missing key.
                    stopLoading("Sorry! Profile update failed. Please try again");

                    String message = "[updateProfileData failed] > " + (response.getString("description") == null ? "" : response.getString("description"));
                    Helpers.log(Log.ERROR, TAG, message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Helpers.log(Log.ERROR, TAG, "parseServerResponse > [JSONException] > " + e.getMessage());
        }
    }

    /**
     * Caches the uploaded video and notifies the app after a short delay.
     */
    private void cacheNewVideo () {
        // The cache entry is keyed by the user ID cast to int and points to the full URL made from
        // the server media base and the uploaded path.
        CacheController.getInstance().setMediaForCache((int) DataProvider.getInstance().getUserAccount().getUserID(),
                Constants.App.SERVER_MEDIA_URL + DataProvider.getInstance().getUserProfile().getMediaUrlVideo(),
                DataProvider.getInstance().getUserProfile().getUpdatedOnDateTime());

        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Navigation to find-friends and unlocking the UI are delayed by 5000 ms after caching.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMessageEvent = new MessageEvent(EventType.NAVIGATE_TO_FIND_FRIENDS);
                app().fireAppEvent(mMessageEvent);

                stopLoading();
            }
        }, 5000);
    }

    /**
     * Animates the "please wait" dots once per second.
     */
    private Runnable mSendToServerRunnable = new Runnable() {
        // Stops rescheduling once the message view is null, for example after the view is unbound.
        @Override
        public void run() {
            if (mProgressMessageView != null) {
                // The tag must hold an integer string, because parseInt throws otherwise.
                int tag = Integer.parseInt(mProgressMessageView.getTag().toString());
                // Trace: tags 0, 1, 2, 3 show one, two, three and then no dots, and the tag wraps
                // back to 0.
                switch (tag) {
                    case 0:
                        mProgressMessageView.setTag("1");
                        mProgressMessageView.setText(getString(R.string.please_wait) + ".");
                        break;
                    case 1:
                        mProgressMessageView.setTag("2");
                        mProgressMessageView.setText(getString(R.string.please_wait) + "..");
                        break;
                    case 2:
                        mProgressMessageView.setTag("3");
                        mProgressMessageView.setText(getString(R.string.please_wait) + "...");
                        break;
                    case 3:
                        mProgressMessageView.setTag("0");
                        mProgressMessageView.setText(getString(R.string.please_wait));
                        break;
                }

                if (mHandler == null) {
                    mHandler = new Handler();
                }
                // Reschedules every second, and a tag outside 0 to 3 is still rescheduled without
                // changing the text.
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Starts the dots animation at once; stopLoading cancels it.
     */
    private void startLoading() {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        mHandler.post(mSendToServerRunnable);
    }

    /** Tells the user why the upload ended and gives back the capture button. */
    private void stopLoading(String failure) {
        // Shows the reason to the user and then runs the same reset as the overload with no
        // argument.
        mMessageEvent = new MessageEvent(EventType.SHOW_MESSAGE, failure);
        app().fireAppEvent(mMessageEvent);
        stopLoading();
    }

    /**
     * Cancels the dots animation, empties the bar and enables the capture button; the down arrow
     * and message text stay as they are.
     */
    private void stopLoading() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mSendToServerRunnable);
        }

        if (mDurationProgressbar != null) {
            mDurationProgressbar.setProgress(0);
        }

        if (mCaptureVideoBtn != null) {
            mCaptureVideoBtn.setEnabled(true);
        }
    }
}
