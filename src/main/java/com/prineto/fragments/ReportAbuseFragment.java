/*
 * Shows a full-screen, non-cancelable dialog where the user types a report about another user
 * whose id comes from the "abuser_id" argument. The keyboard's send action hides the keyboard and
 * calls sendReportAbuse. That method starts a ticking "please wait" text and then either shows a
 * validation message or sends the report through RestMethods. The animation and the delayed
 * outcome share one Handler, and stopProgressAnimation ends the ticks, shows the result and may
 * dismiss after a delay. onDestroyView clears that Handler's queue and tells the registered
 * listener the dialog is gone.
 */
package com.prineto.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prineto.R;
import com.prineto.dataproviders.DataProvider;
import com.prineto.listeners.FragmentEventListener;
import com.prineto.listeners.VolleyResponseListener;
import com.prineto.network.RestMethods;
import com.prineto.utils.Helpers;

public class ReportAbuseFragment extends DialogFragment {

    @BindView(R.id.editText_user_report) EditText mUserReportEditText;
    @BindView(R.id.loading_textView) TextView mProgressTextView;

    private Unbinder unbinder;
    /**
     * Stays 0 when no "abuser_id" argument is given.
     */
    private int mAbuserId = 0;
    private FragmentEventListener mFragmentEventListener = null;
    /**
     * Created on first use by startProgressAnimation and set back to null in onDestroyView.
     */
    private Handler mHandler;

    public static ReportAbuseFragment newInstance() {
        ReportAbuseFragment fragment = new ReportAbuseFragment();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_report_abuse, null);
        // The inflated view becomes the dialog's content, so binding happens here; the matching
        // unbind is in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        if(bundle != null) {
            if(bundle.containsKey("abuser_id")) {
                mAbuserId = bundle.getInt("abuser_id");

                Helpers.log(Log.ERROR, "ReportAbuseFragment", "ABUSER_ID = " + mAbuserId);
            }
            else {
                Helpers.showMessage(getActivity(), view.findViewById(R.id.report_abuse_screen), "Abuser not received");
            }
        }
        else {
            Helpers.showMessage(getActivity(), view.findViewById(R.id.report_abuse_screen), "Abuser not received");
        }

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Together these let a long report wrap onto as many lines as needed instead of scrolling
        // sideways.
        mUserReportEditText.setHorizontallyScrolling(false);
        mUserReportEditText.setMaxLines(Integer.MAX_VALUE);
        mUserReportEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the send action is consumed; returning false for any other action leaves it
                // to the default handling.
                if(actionId == EditorInfo.IME_ACTION_SEND) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mUserReportEditText.getWindowToken(), 0);

                    sendReportAbuse();
                    handled = true;
                }
                return handled;
            }
        });

        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Back presses and outside touches do not dismiss. Only the close button or the timed
        // dismiss after a result closes the dialog.
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();

        // Stops the ticks and a pending hide so they do not touch views that unbind() has just
        // cleared.
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;

        // The listener gets onDismissed each time the view is destroyed, after the queued
        // callbacks are cleared.
        if(mFragmentEventListener != null) {
            mFragmentEventListener.onDismissed();
        }
    }

    public void setEventListener(FragmentEventListener fragmentEventListener) {
        this.mFragmentEventListener = fragmentEventListener;
    }

    private void sendReportAbuse() {
        // Starting the animation first also creates mHandler, which stopProgressAnimation relies
        // on even on the empty-text path below.
        startProgressAnimation();

        String description = mUserReportEditText.getText().toString();

        if(TextUtils.isEmpty(description)) {
            // An empty report keeps the dialog open: the message shows for 3000 ms and then hides.
            stopProgressAnimation("Please provide description.", false);
        }
        else {
            try {
                // The user id is narrowed to int for the call. Both callbacks end the animation
                // and close the dialog once their message has shown.
                RestMethods.sendReportAbuse(getActivity(), (int) DataProvider.getInstance().getUserAccount().getUserID(), mAbuserId, description, new VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        Helpers.log(Log.ERROR, "ReportAbuseFragment", "[onError] > " + message);
                        stopProgressAnimation("Oooops! Unable to report user", true);
                    }

                    @Override
                    public void onResponse(Object response) {
                        Helpers.log(Log.ERROR, "ReportAbuseFragment", "[onResponse] > " + response.toString());
                        stopProgressAnimation("Reported successfully", true);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Helpers.log(Log.ERROR, "ReportAbuseFragment", "[Exception] > " + e.getMessage());
                stopProgressAnimation("Oooops! Unable to report user", true);
            }
        }
    }

    private void startProgressAnimation() {
        if(mHandler == null) {
            mHandler = new Handler();
        }

        mHandler.post(mProgressAnimationRunnable);
    }

    /**
     * Stops the ticks, shows the message, and after 3000 ms hides it and dismisses when
     * isCloseScreen is set. mHandler must exist; startProgressAnimation creates it. An answer that
     * comes after the dialog was closed finds the views unbound and is dropped.
     */
    private void stopProgressAnimation(String message, final boolean isCloseScreen) {
        if(mProgressTextView == null) {
            return;
        }

        if(mHandler != null) {
            mHandler.removeCallbacks(mProgressAnimationRunnable);
        }

        mProgressTextView.setText(message);
        mProgressTextView.setVisibility(View.VISIBLE);

        // This delayed hide is not removed by the removeCallbacks above; only onDestroyView clears
        // it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressTextView.setVisibility(View.GONE);
                if(isCloseScreen) {
                    dismiss();
                }
            }
        }, 3000);
    }

    /**
     * Cycles the text through one, two and three dots and then none, keeping the step in the
     * view's tag. The tag must hold an integer string or parseInt throws, and a value outside 0 to
     * 3 leaves the text unchanged. For example, tag "2" gives the text with three dots and sets
     * the tag to "3"; the next tick resets to the bare text and tag "0".
     */
    private Runnable mProgressAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            mProgressTextView.setVisibility(View.VISIBLE);

            int ctr = Integer.parseInt(mProgressTextView.getTag().toString());
            switch (ctr) {
                case 0:
                    mProgressTextView.setTag("1");
                    mProgressTextView.setText(getString(R.string.please_wait) + ".");
                    break;
                case 1:
                    mProgressTextView.setTag("2");
                    mProgressTextView.setText(getString(R.string.please_wait) + "..");
                    break;
                case 2:
                    mProgressTextView.setTag("3");
                    mProgressTextView.setText(getString(R.string.please_wait) + "...");
                    break;
                case 3:
                    mProgressTextView.setTag("0");
                    mProgressTextView.setText(getString(R.string.please_wait));
                    break;
            }

            // Reposts itself every 1000 ms until stopProgressAnimation or onDestroyView removes
            // it.
            mHandler.postDelayed(this, 1000);
        }
    };
}
