/*
 * Runs the account-creation screen, which needs two network calls. onSignUp validates the fields,
 * starts a once-a-second "please wait" text and calls checkUserExists. That sends the same
 * authentication request used for sign-in and reads only "status" as whether the account exists.
 * When it does not, the indicator restarts and signUp sends login3. On success signUp clears two
 * profile fields in DataProvider and saves them, writes the credentials and login type to
 * SettingsController, and fires a splash-screen event. The message line is shared by the waiting
 * text and errors, so stopLoadingAnimation always runs before an error is shown.
 */
package com.prineto.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.prineto.dataproviders.DataProvider;
import com.prineto.dataproviders.Lookup;
import com.prineto.listeners.VolleyResponseListener;
import com.prineto.network.RestMethods;
import com.prineto.utils.Constants;
import com.prineto.utils.EmailValidator;
import com.prineto.utils.Helpers;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFragment extends BaseFragment {

    private final String TAG = SignUpFragment.class.getSimpleName();

    /**
     * Captured by validateInput and reused by both requests and by the success path, so they must
     * stay unchanged between checkUserExists and signUp.
     */
    private String mEmail = null;
    private String mPassword = null;
    private EmailValidator mEmailValidator = new EmailValidator();
    /**
     * Created on first start of the indicator and set to null in onDestroyView.
     */
    private Handler mHandler;

    @BindView(R.id.email_edit_text_view)
    EditText mEmailEditText;
    @BindView(R.id.password_edit_text_view)
    EditText mPasswordEditText;
    /**
     * Also the loading indicator; its tag holds the dot counter read by mLoadingUpdateRunnable.
     */
    @BindView(R.id.error_message_text_view)
    TextView mErrorMessageTextView;
    /**
     * Receives the styled prompt with the tappable sign-in link in onViewCreated.
     */
    @BindView(R.id.already_account_text_view)
    TextView mAlreadyAccountTextView;

    private Unbinder unbinder;

    public SignUpFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SignUpFragment.
     */
    public static SignUpFragment newInstance() {
        SignUpFragment fragment = new SignUpFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_sign_up, container, false);
        // The returned unbinder must be released in onDestroyView; every bound field is null
        // outside that window.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, when mAlreadyAccountTextView has already been bound.
        makeAlreadyUserTextView(mAlreadyAccountTextView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancels queued ticks and hides the message line when the screen returns.
        stopLoadingAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the indicator from running while the screen is not in front.
        stopLoadingAnimation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // A later startLoadingAnimation builds a new Handler for the recreated view.
        mHandler = null;
    }

    @OnClick(R.id.sign_up_text_view)
    public void onSignUp() {
        // Nothing is sent unless both fields pass; the sign-up flow starts with the existence
        // check.
        if(validateInput()) {
            startLoadingAnimation();
            checkUserExists();
        }
    }

    @OnClick(R.id.back_text_view)
    public void onBack() {
        app().fireAppEvent(new MessageEvent(EventType.NAVIGATE_TO_LOGIN));
    }

    /**
     * Null hides the line; other text replaces its content and makes it visible.
     */
    private void showErrorMessage(String message) {
        if (message == null) {
            mErrorMessageTextView.setVisibility(View.GONE);
        } else {
            mErrorMessageTextView.setText(message);
            mErrorMessageTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same checks as sign-in: both fields are tested every time, and focus lands on the last
     * invalid one. The valid password hint here is hint_password_create.
     */
    private boolean validateInput() {
        boolean isValid = true;

        mEmail = mEmailEditText.getText().toString();
        // The trimmed text is validated while the untrimmed text stays in mEmail and is sent in
        // both requests.
        if (!(mEmailValidator.validate(mEmail.trim()))) {
            mEmailEditText.setHintTextColor(getActivity().getResources().getColor(R.color.orange));
            mEmailEditText.setHint(getString(R.string.error_email));
            // Clearing the text lets the orange error hint appear, since hints show only in empty
            // fields.
            mEmailEditText.setText("");
            requestFocus(mEmailEditText);
            isValid = false;
        } else {
            mEmailEditText.setHintTextColor(getActivity().getResources().getColor(R.color.ivory));
            mEmailEditText.setHint(getString(R.string.hint_email));
        }

        mPassword = mPasswordEditText.getText().toString();
        // A password passes only if its trimmed length reaches MIN_PASSWORD_LENGTH, so a field of
        // only spaces fails.
        if (mPassword.trim().isEmpty() || mPassword.trim().length() < Constants.App.MIN_PASSWORD_LENGTH) {
            mPasswordEditText.setHintTextColor(getActivity().getResources().getColor(R.color.orange));
            mPasswordEditText.setHint(getString(R.string.error_password));
            mPasswordEditText.setText("");
            requestFocus(mPasswordEditText);
            isValid = false;
        } else {
            mPasswordEditText.setHintTextColor(getActivity().getResources().getColor(R.color.ivory));
            mPasswordEditText.setHint(getString(R.string.hint_password_create));
        }
        return isValid;
    }

    /**
     * Keeps the keyboard visible only when the field really took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void makeAlreadyUserTextView(TextView view){
        // Two spaces separate the prompt from the link, and only the prompt's own length is
        // colored ivory. If the prompt had 15 characters, the ivory span would cover 0 to 15, the
        // spaces would fill 15 to 17, and a 7-character link appended next would give a clickable
        // range of 17 to 24.
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(getString(R.string.already_a_user)+ "  ");
        // ivory color for the prompt text
        spanTxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ivory)),0, getString(R.string.already_a_user).length(), 0);

        // clickable sign-in link
        spanTxt.append(getString(R.string.sign_in));
        // The clickable range is the last sign_in-length characters, which is exactly the appended
        // link. It reacts to taps only because LinkMovementMethod is set on the view below.
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                app().fireAppEvent(new MessageEvent(EventType.NAVIGATE_TO_SIGN_IN));
            }
        }, spanTxt.length() - getString(R.string.sign_in).length(), spanTxt.length(), 0);

        //setting a movement method
        view.setMovementMethod(LinkMovementMethod.getInstance());
        //setting text dynamically
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    /**
     * Reuses the authentication request only to learn from "status" whether the email already has
     * an account; the "auth" field is not read. It runs before signUp and decides whether signUp
     * is called at all.
     */
    public void checkUserExists() {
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
                            stopLoadingAnimation();
                            showErrorMessage(getString(R.string.service_failed));
                        }

                        @Override
                        public void onResponse(Object response) {
                            Helpers.log(Log.ERROR, TAG, "[onResponse] > " + response.toString());
                            if (!isAdded())
                                return;
                            try {
                                // Stopping first hides the waiting text, so every branch below
                                // starts clean and the not-found branch must restart the indicator
                                // itself.
                                stopLoadingAnimation();
                                JSONObject jsonResponse = new JSONObject(response.toString());
                                if (null != jsonResponse) {
                                    try {
                                        boolean isUserExists = jsonResponse.getBoolean("status");
                                        // Status false means no account exists, so the flow
                                        // continues to registration; status true shows the
                                        // account-exists message.
                                        if (!isUserExists) {
                                            // Needed because the indicator was stopped above; the
                                            // wait text stays up through the second request.
                                            startLoadingAnimation();
                                            signUp();
                                        } else if (isUserExists) {
                                            showErrorMessage(getString(R.string.error_account_exists));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        stopLoadingAnimation();
                                        Helpers.log(Log.ERROR, TAG, "checkUserExists > [JSONException] > " + e.getMessage());
                                        showErrorMessage(getString(R.string.service_failed));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                stopLoadingAnimation();
                                Helpers.log(Log.ERROR, TAG, "[String to JsonObject] > " + e.getMessage());
                                showErrorMessage(getString(R.string.service_failed));
                            }
                        }
                    });
        } catch (Exception e) {
            // Catches exceptions from the RestMethods call; it stops the indicator without showing
            // a message.
            Helpers.log(Log.ERROR, TAG, "[checkUserExists|Exception] > " + e.getMessage().toString());
            stopLoadingAnimation();
            e.printStackTrace();
        }
    }

    /**
     * Sends login3 with the email, password and PRINETO login type kept by validateInput. It is
     * reached only from checkUserExists after the existence check reports no account.
     */
    public void signUp() {
        try {
            RestMethods.login3(getContext(),
                    mEmail, mPassword, Lookup.LoginType.PRINETO.getValue(),
                    new VolleyResponseListener() {

                        @Override
                        public void onError(String message) {
                            Helpers.log(Log.ERROR, TAG, "[onError] > " + message);
                            // A screen left or turned before the answer has no views to show it.
                            if (!isAdded())
                                return;
                            stopLoadingAnimation();
                            showErrorMessage(getString(R.string.service_failed));
                        }

                        @Override
                        public void onResponse(Object response) {
                            Helpers.log(Log.ERROR, TAG, "[onResponse] > " + response.toString());
                            if (!isAdded())
                                return;
                            try {
                                // Hides the waiting text before parsing, so any message shown
                                // below stays visible.
                                stopLoadingAnimation();
                                JSONObject jsonResponse = new JSONObject(response.toString());
                                if (null != jsonResponse) {
                                    try {
                                        // Only "status" decides the outcome: true completes
                                        // registration, false shows the generic service message. A
                                        // missing key goes to the catch below.
                                        boolean status = jsonResponse.getBoolean("status");
                                        if (status) {
                                            // Clears first name and date of birth on the shared
                                            // user profile and saves it before the settings are
                                            // written and navigation starts.
                                            DataProvider.getInstance().getUserProfile().setFirstName(null);
                                            DataProvider.getInstance().getUserProfile().setDateOfBirth(null);
                                            DataProvider.getInstance().save();
                                            // Writes the login flag, email, password and login
                                            // type through the application context's settings
                                            // before firing the splash-screen event.
                                            SettingsController.
                                                    getInstance(getContext().getApplicationContext()).
                                                    setValue("is_personal_logged_in", true);
                                            SettingsController.
                                                    getInstance(getContext().getApplicationContext()).
                                                    setValue("username", mEmail);
                                            SettingsController.
                                                    getInstance(getContext().getApplicationContext()).
                                                    setValue("password", mPassword);
                                            SettingsController.
                                                    getInstance(getContext().getApplicationContext()).
                                                    setValue("LOGIN_TYPE", Lookup.LoginType.PRINETO.getValue());
                                            app().fireAppEvent(new MessageEvent(EventType.NAVIGATE_TO_SPLASH_SCREEN));
                                        } else
                                            showErrorMessage(getString(R.string.service_failed));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Helpers.log(Log.ERROR, TAG, "checkUserExists > [JSONException] > " + e.getMessage());
                                        showErrorMessage(getString(R.string.service_failed));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Helpers.log(Log.ERROR, TAG, "[String to JsonObject] > " + e.getMessage());
                                showErrorMessage(getString(R.string.service_failed));
                            }
                        }
                    });
        } catch (Exception e) {
            // Logs the exception and prints the stack trace; no message is shown to the user here.
            Helpers.log(Log.ERROR, TAG, "[checkUserExists|Exception] > " + e.getMessage().toString());
            e.printStackTrace();
        }
    }

    /**
     * Each run shows the wait text with n dots, where n is read from the tag, then stores (n + 1)
     * % 4. Tag "2" shows two dots and stores "3"; tag "3" stores "0". The tag must parse as an
     * integer.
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
            // Reposts every second regardless of view state until removeCallbacks cancels it.
            mHandler.postDelayed(this, 1000);
        }
    };

    private void startLoadingAnimation() {
        if (null == mHandler)
            mHandler = new Handler();
        // Posts with no delay, so the first dots frame appears immediately.
        mHandler.post(mLoadingUpdateRunnable);
    }

    private void stopLoadingAnimation() {
        if (null != mHandler)
            mHandler.removeCallbacks(mLoadingUpdateRunnable);
        // Hides the line, so any error must be shown after this call.
        showErrorMessage(null);
    }
}
