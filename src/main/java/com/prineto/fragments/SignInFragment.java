/*
 * Runs the email-and-password sign-in screen. onSignIn checks both fields locally, starts a
 * waiting indicator and calls authenticateUser, which sends the values through RestMethods with
 * the PRINETO login type and handles the reply in a listener. While the request runs, a Handler
 * reposts mLoadingUpdateRunnable every second to cycle a "please wait" text in the same TextView
 * that shows errors. Every reply path therefore calls stopLoadingAnimation before showing its own
 * message. On success the email, password and login type go into SettingsController and an app
 * event moves to the splash screen, while the back button fires an event back to the login screen.
 */
package com.prineto.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prineto.Events.EventType;
import com.prineto.Events.MessageEvent;
import com.prineto.R;
import com.prineto.controllers.SettingsController;
import com.prineto.dataproviders.Lookup;
import com.prineto.listeners.VolleyResponseListener;
import com.prineto.network.RestMethods;
import com.prineto.utils.Constants;
import com.prineto.utils.EmailValidator;
import com.prineto.utils.Helpers;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInFragment extends BaseFragment {

    private final String TAG = SignInFragment.class.getSimpleName();

    /**
     * Filled by validateInput from the raw field text. authenticateUser sends these values and the
     * success path stores them, so validation must run before the request.
     */
    private String mEmail = null;
    private String mPassword = null;
    private EmailValidator mEmailValidator = new EmailValidator();
    /**
     * Created lazily by startLoadingAnimation and set to null in onDestroyView; null means no
     * ticks have been scheduled for the current view.
     */
    private Handler mHandler;

    /**
     * Bound fields are assigned by SignInFragment_ViewBinding in onCreateView and set to null by
     * unbind, so they hold views only between onCreateView and onDestroyView.
     */
    @BindView(R.id.email_edit_text_view)
    EditText mEmailEditText;
    @BindView(R.id.password_edit_text_view)
    EditText mPasswordEditText;
    /**
     * Serves as both the error line and the loading indicator; its tag carries the dot counter
     * that mLoadingUpdateRunnable reads and rewrites.
     */
    @BindView(R.id.error_message_text_view)
    TextView mErrorMessageTextView;

    /**
     * Holds the binding made in onCreateView so onDestroyView can release it; unbind throws if it
     * runs a second time.
     */
    private Unbinder unbinder;

    public SignInFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SignInFragment.
     */
    public static SignInFragment newInstance() {
        // No arguments are placed in a Bundle; all state comes from user input after the view
        // exists.
        SignInFragment fragment = new SignInFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_sign_in, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancels any queued tick and hides the message line, so a returning screen shows neither
        // a stale wait text nor an old error.
        stopLoadingAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the once-a-second reposting while the screen is not in front.
        stopLoadingAnimation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The next startLoadingAnimation creates a fresh Handler for the new view.
        mHandler = null;
    }

    @OnClick(R.id.sign_in_text_view)
    public void onSignIn() {
        // The request is sent only when both fields pass; on failure validateInput has already set
        // the error hints and focus.
        if(validateInput()) {
            startLoadingAnimation();
            authenticateUser();
        }
    }

    @OnClick(R.id.back_text_view)
    public void onBack() {
        app().fireAppEvent(new MessageEvent(EventType.NAVIGATE_TO_LOGIN));
    }

    /**
     * Checks both fields on every call instead of stopping at the first failure, so one tap
     * updates both hints. Returns true only when both pass, and if both fail, focus ends on the
     * password field because it is checked last.
     */
    private boolean validateInput() {
        boolean isValid = true;

        mEmail = mEmailEditText.getText().toString();
        // The trimmed text is validated but mEmail keeps the untrimmed text, so trailing spaces
        // are judged without them yet sent and stored with them.
        if (!(mEmailValidator.validate(mEmail.trim()))) {
            mEmailEditText.setHintTextColor(getActivity().getResources().getColor(R.color.orange));
            mEmailEditText.setHint(getString(R.string.error_email));
            // Clearing the field makes the orange error hint visible, since a hint shows only when
            // the field is empty.
            mEmailEditText.setText("");
            requestFocus(mEmailEditText);
            isValid = false;
        } else {
            // Restores the ivory normal hint, clearing an error hint left by an earlier failed
            // attempt.
            mEmailEditText.setHintTextColor(getActivity().getResources().getColor(R.color.ivory));
            mEmailEditText.setHint(getString(R.string.hint_email));
        }

        mPassword = mPasswordEditText.getText().toString();
        // The trimmed length must reach MIN_PASSWORD_LENGTH, so a spaces-only entry fails. If the
        // minimum were 6, "  abc  " trims to length 3 and fails, while "abcdef " passes and is
        // sent with its trailing space.
        if (mPassword.trim().isEmpty() || mPassword.trim().length() < Constants.App.MIN_PASSWORD_LENGTH) {
            mPasswordEditText.setHintTextColor(getActivity().getResources().getColor(R.color.orange));
            mPasswordEditText.setHint(getString(R.string.error_password));
            mPasswordEditText.setText("");
            requestFocus(mPasswordEditText);
            isValid = false;
        } else {
            mPasswordEditText.setHintTextColor(getActivity().getResources().getColor(R.color.ivory));
            mPasswordEditText.setHint(getString(R.string.hint_password));
        }
        return isValid;
    }

    /**
     * Forces the soft keyboard visible only when the view actually accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Null hides the line; any other text replaces its content and shows it. Both error display
     * and the loading animation go through here.
     */
    private void showErrorMessage(String message) {
        if (message == null) {
            mErrorMessageTextView.setVisibility(View.GONE);
        } else {
            mErrorMessageTextView.setText(message);
            mErrorMessageTextView.setVisibility(View.VISIBLE);
        }
    }

    public void authenticateUser() {
        try {
            RestMethods.authenticateUser(getContext(), mEmail, mPassword,
                    Lookup.LoginType.PRINETO.getValue(),
                    new VolleyResponseListener() {

                        @Override
                        public void onError(String message) {
                            Helpers.log(Log.ERROR, TAG, "[onError] > " + message);
                            // A screen left or turned before the answer has no views to show it.
                            if (!isAdded())
                                return;
                            // The order matters here: stopLoadingAnimation hides the message line,
                            // so showing the error first would hide it at once.
                            stopLoadingAnimation();
                            showErrorMessage(getString(R.string.service_failed));
                        }

                        @Override
                        public void onResponse(Object response) {
                            Helpers.log(Log.ERROR, TAG, "[onResponse] > " + response.toString());
                            if (!isAdded())
                                return;
                            try {
                                // Whatever object the listener delivers is parsed from its string
                                // form.
                                JSONObject jsonResponse = new JSONObject(response.toString());
                                if (null != jsonResponse) {
                                    try {
                                        // Stopping before reading the fields means every branch
                                        // below starts with no pending ticks and a hidden message
                                        // line.
                                        stopLoadingAnimation();

                                        // A missing or non-boolean "status" or "auth" key throws
                                        // JSONException and ends in the catch below with the
                                        // generic service message.
                                        boolean isUserExists = jsonResponse.getBoolean("status");
                                        boolean isAuthSuccess = jsonResponse.getBoolean("auth");
                                        // Outcome table: status and auth both true saves and
                                        // navigates; status true with auth false shows the
                                        // auth-failed text; both false shows user-not-found. Auth
                                        // true with status false matches no branch, so the screen
                                        // stays with the message hidden.
                                        if (isAuthSuccess && isUserExists) {
                                            // The login flag, email, password and login type are
                                            // all written before the navigation event fires.
                                            SettingsController.
                                                    getInstance(getContext().getApplicationContext()).
                                                    setValue("is_personal_logged_in", true);
                                            SettingsController.
                                                    getInstance(getContext()).
                                                    setValue("username", mEmail);
                                            SettingsController.
                                                    getInstance(getContext()).
                                                    setValue("password", mPassword);
                                            SettingsController.
                                                    getInstance(getContext()).
                                                    setValue("LOGIN_TYPE", Lookup.LoginType.PRINETO.getValue());
                                            app().fireAppEvent(new MessageEvent(EventType.NAVIGATE_TO_SPLASH_SCREEN));
                                        } else if (!isAuthSuccess && isUserExists) {
                                            showErrorMessage(getString(R.string.error_auth_failed));
                                        } else if (!isAuthSuccess && !isUserExists) {
                                            showErrorMessage(getString(R.string.user_not_found));
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        stopLoadingAnimation();
                                        Helpers.log(Log.ERROR, TAG, "authenticateUser > [JSONException] > " + e.getMessage());
                                        showErrorMessage(getString(R.string.service_failed));
                                    }
                                }
                            } catch (JSONException e) {
                                // Reached when the reply text is not valid JSON.
                                e.printStackTrace();
                                stopLoadingAnimation();
                                Helpers.log(Log.ERROR, TAG, "[String to JsonObject] > " + e.getMessage());
                                showErrorMessage(getString(R.string.service_failed));
                            }
                        }
                    });
        } catch (Exception e) {
            // Catches exceptions thrown by the RestMethods call; it stops the indicator but shows
            // no message.
            Helpers.log(Log.ERROR, TAG, "[authenticateUser|Exception] > " + e.getMessage().toString());
            stopLoadingAnimation();
            e.printStackTrace();
        }

    }


    /**
     * Each run reads the tag as an integer n, stores (n + 1) % 4 and shows the wait text with n
     * dots. For example, tag "3" shows three dots and stores "0", so the display cycles 0, 1, 2, 3
     * dots. The tag must hold an integer string, or parseInt throws.
     */
    private Runnable mLoadingUpdateRunnable = new Runnable() {

        @Override
        public void run() {
            if (mErrorMessageTextView != null) {
                int dots = Integer.parseInt(mErrorMessageTextView.getTag().toString());
                mErrorMessageTextView.setTag(String.valueOf((dots + 1) % 4));
                switch (dots) {
                    case 0:
                        showErrorMessage(getString(R.string.please_wait));
                        break;
                    case 1:
                        showErrorMessage(getString(R.string.please_wait) + ".");
                        break;
                    case 2:
                        showErrorMessage(getString(R.string.please_wait) + "..");
                        break;
                    case 3:
                        showErrorMessage(getString(R.string.please_wait) + "...");
                        break;
                }
            }
            // Reposts unconditionally every 1000 ms, even when the view is unbound; only
            // removeCallbacks in stopLoadingAnimation ends the chain.
            mHandler.postDelayed(this, 1000);
        }
    };

    private void startLoadingAnimation() {
        if (null == mHandler)
            mHandler = new Handler();
        // The first frame runs without the one-second delay. The Handler is tied to the looper of
        // the thread that first calls this method.
        mHandler.post(mLoadingUpdateRunnable);
    }

    private void stopLoadingAnimation() {
        // removeCallbacks drops every pending post of the runnable.
        if (null != mHandler)
            mHandler.removeCallbacks(mLoadingUpdateRunnable);
        // Also hides the message line, so callers must show any error after this call, not before
        // it.
        showErrorMessage(null);
    }

}
