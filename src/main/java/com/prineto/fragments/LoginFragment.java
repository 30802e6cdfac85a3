/*
 * Login screen with Facebook login, a personal-account path, and a terms and privacy line holding
 * two tappable links. The visible button runs login, which checks the network and, when not yet
 * logged in to Facebook, starts a dotted "authenticating" animation and clicks the hidden Facebook
 * LoginButton. The SDK's result comes back through onActivityResult into the callback manager. On
 * success, a Graph "me" request fetches the profile, which is saved to settings and the shared
 * user profile before a navigate-to-splash event fires. Cancel or error stops the animation and
 * fires a message event. The handler and the animation runnable are shared by
 * startLoadingAnimation, stopLoadingAnimation and onDestroyView.
 */
package com.prineto.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.prineto.Events.EventType;
import com.prineto.Events.MessageEvent;
import com.prineto.R;
import com.prineto.activities.BackstageActivity;
import com.prineto.controllers.SettingsController;
import com.prineto.dataproviders.DataProvider;
import com.prineto.dataproviders.FacebookUserInfo;
import com.prineto.dataproviders.Lookup;
import com.prineto.utils.Constants;
import com.prineto.utils.DateTimeUtils;
import com.prineto.utils.Helpers;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Show the facebook & our login here
 */
public class LoginFragment extends BaseFragment {
    /**
     * The full class name is used as the log tag.
     */
    private final String TAG = LoginFragment.class.getName();

    @BindView(R.id.btn_facebook_login)
    Button loginButton;
    @BindView(R.id.facebook_login_button)
    LoginButton facebookLoginButton;

    @BindView(R.id.terms_and_privacy_policy_text_view)
    TextView termsAndPrivacyTextView;
    @BindView(R.id.loading_text_view)
    TextView loginLoadingTextView;


    /**
     * Created in onCreate, before initUIResources registers the button callback on it, and it
     * receives every activity result.
     */
    private CallbackManager facebookCallbackManager = null;

    private String mFacebookReadPermissions = "public_profile, email, user_birthday";
    /**
     * Sent as the Graph request's "fields" parameter; the raw response to these keys is parsed
     * into FacebookUserInfo.
     */
    private String mFacebookPermissionKeys = "id, first_name, last_name, name, email, gender, birthday, age_range";

    private Unbinder unbinder;
    /**
     * Holds the most recent event this fragment fired.
     */
    private MessageEvent mMessageEvent = null;

    // Runnable to support loading text msg with throbbing effect
    private Handler mHandler;
    /**
     * Cycles the loading text once a second using the view's tag as the counter. Tag "0" shows the
     * word with one dot and sets "1", "1" shows two dots, "2" shows three, and "3" shows no dots
     * and resets to "0". The dot count therefore loops 1, 2, 3, 0.
     */
    private Runnable mLoginAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            loginLoadingTextView.setVisibility(View.VISIBLE);

            // The tag has to hold a whole number as text, or parseInt throws. A number outside 0
            // to 3 leaves the text unchanged while the runnable keeps rescheduling itself.
            int currentAnimationTag = Integer.parseInt(loginLoadingTextView.getTag().toString());

            switch (currentAnimationTag) {
                case 0:
                    loginLoadingTextView.setTag("1");
                    loginLoadingTextView.setText(getString(R.string.authenticating) + ".");
                    break;
                case 1:
                    loginLoadingTextView.setTag("2");
                    loginLoadingTextView.setText(getString(R.string.authenticating) + "..");
                    break;
                case 2:
                    loginLoadingTextView.setTag("3");
                    loginLoadingTextView.setText(getString(R.string.authenticating) + "...");
                    break;
                case 3:
                    loginLoadingTextView.setTag("0");
                    loginLoadingTextView.setText(getString(R.string.authenticating));
                    break;
                default:
                    break;
            }

            // Reposts itself every 1000 ms until stopLoadingAnimation or onDestroyView removes it.
            mHandler.postDelayed(this, 1000);
        }
    };

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize before use in activity
        facebookCallbackManager = CallbackManager.Factory.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize all UI resources herein
        initUIResources();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();

        // The runnable is removed because it writes to loginLoadingTextView, which unbind has just
        // set to null.
        if (mHandler != null)
            mHandler.removeCallbacks(mLoginAnimationRunnable);

        // Clearing the handler makes stopLoadingAnimation do nothing until startLoadingAnimation
        // creates a new one.
        mHandler = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every result to the Facebook callback manager, which routes the login result to
        // the callback registered in initUIResources.
        facebookCallbackManager.onActivityResult(requestCode,
                resultCode, data);
    }

    /**
     * This visible button only drives the flow; the actual Facebook login runs on
     * facebookLoginButton.
     */
    @OnClick(R.id.btn_facebook_login)
    public void onFacebookLogin() {
        login();
    }

    @OnClick(R.id.btn_personal_login)
    public void onPersonalLogin() {
        // Navigates to sign-up only when no personal account is logged in; otherwise the tap does
        // nothing.
        if(!app().isLoggedInPersonalAccount())
            app().fireAppEvent(new MessageEvent(EventType.NAVIGATE_TO_SIGN_UP));
    }

    private void initUIResources() {
        // Show the terms and privacy policy content
        makeTermsAndPrivacyTextView(termsAndPrivacyTextView);

        // Register facebook login callback with given permissions & string array
        facebookLoginButton.setReadPermissions(Arrays.asList(mFacebookReadPermissions));
        // With the fragment set, the SDK starts its login activity from this fragment, so the
        // result arrives in this fragment's onActivityResult.
        facebookLoginButton.setFragment(this);
        facebookLoginButton.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Helpers.log(Log.ERROR, TAG, "FacebookCallback|loginResult > " + loginResult.toString());
                // The loading animation keeps running here and stops only when the Graph request
                // completes successfully.
                parseFacebookCallbackResponse(loginResult);
            }

            @Override
            public void onCancel() {
                stopLoadingAnimation();
                mMessageEvent = new MessageEvent(EventType.SHOW_MESSAGE, "Facebook login request canceled");
                app().fireAppEvent(mMessageEvent);
                Helpers.log(Log.ERROR, TAG, "Facebook: onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                stopLoadingAnimation();
                // The SDK's error text becomes the message shown to the user.
                mMessageEvent = new MessageEvent(EventType.SHOW_MESSAGE, error.getMessage().toString());
                app().fireAppEvent(mMessageEvent);
                Helpers.log(Log.ERROR, TAG, "Facebook: onError");
            }
        });
    }

    private void parseFacebookCallbackResponse(LoginResult response) {
        // For a null result, a message event fires first and then the exception is thrown out of
        // the callback.
        if (response == null) {
            mMessageEvent = new MessageEvent(EventType.SHOW_MESSAGE, "Facebook callback response is null. Please try again later.");
            app().fireAppEvent(mMessageEvent);
            throw new IllegalArgumentException("Facebook callback response is null");
        }

        try {
            // The request uses the new access token. Its callback runs when the Graph call
            // completes, after parseFacebookCallbackResponse has already returned.
            GraphRequest request = GraphRequest.newMeRequest(
                    response.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                            // With no raw response there is nothing to parse, so a message fires
                            // and an exception is thrown before any settings or profile are
                            // written.
                            if(graphResponse.getRawResponse() == null) {
                                app().fireAppEvent(new MessageEvent(EventType.SHOW_MESSAGE, "Facebook graph data is null. Please try again later."));
                                throw new IllegalArgumentException("Facebook callback response is null");
                            }

                            // Use for simple parsing of response object received from Facebook
                            FacebookUserInfo facebookUserInfo = Helpers.fromJsonToObject(graphResponse.getRawResponse().toString(), FacebookUserInfo.class);

                            // Write to settings controller
                            SettingsController.getInstance(app().getContext()).setValue("username", facebookUserInfo.getEmail());
                            // Records Facebook as the login type next to the username written
                            // above.
                            SettingsController.getInstance(app().getContext()).setValue("LOGIN_TYPE", Lookup.LoginType.FACEBOOK.getValue());

                            // Write to global data provider
                            DataProvider.getInstance().getUserProfile().setEmail(facebookUserInfo.getEmail());
                            DataProvider.getInstance().getUserProfile().setFirstName(facebookUserInfo.getFirst_name());
                            DataProvider.getInstance().getUserProfile().setLastName(facebookUserInfo.getLast_name());

                            // A birthday in MM/dd/yyyy text is rewritten as yyyy-MM-dd before
                            // storing; a missing or empty birthday stores null.
                            if(facebookUserInfo.getBirthday() != null && facebookUserInfo.getBirthday().length() > 0) {
                                String convertedDOB = DateTimeUtils.convertDate(facebookUserInfo.getBirthday(), "MM/dd/yyyy", "yyyy-MM-dd");
                                Helpers.log(Log.ERROR, TAG, "Converted DOB = " + convertedDOB);
                                DataProvider.getInstance().getUserProfile().setDateOfBirth(convertedDOB);
                            } else {
                                DataProvider.getInstance().getUserProfile().setDateOfBirth(null);
                            }

                            // Persist the user profile
                            DataProvider.getInstance().save();

                            // Show the json string if needed
                            Helpers.log(Log.ERROR, TAG, "[Facebook Response] > " + graphResponse.getRawResponse().toString());

                            // On the success path, the animation is stopped here, just before
                            // navigating.
                            stopLoadingAnimation();
                            app().fireAppEvent(new MessageEvent(EventType.NAVIGATE_TO_SPLASH_SCREEN));
                        }
                    });

            // The fields parameter limits the profile keys returned to those in
            // mFacebookPermissionKeys.
            Bundle parameters = new Bundle();
            parameters.putString("fields", mFacebookPermissionKeys);
            request.setParameters(parameters);
            request.executeAsync();

        } catch (Exception e) {
            // Exceptions thrown while building or starting the request are logged, and no message
            // reaches the user.
            Helpers.log(Log.ERROR, TAG, "parseFacebookCallbackResponse: " + e);
        }
    }

    /**
     * Builds the text by_clicking_you, terms_of_use, and, _privacy_policy with spaces between
     * them, giving each link a span over only its own appended text.
     */
    private void makeTermsAndPrivacyTextView(TextView textview) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getString(R.string.by_clicking_you) + " ");

        // Bind terms of use
        stringBuilder.append(getString(R.string.terms_of_use));
        // The span starts at the current length minus the link text's length, which covers exactly
        // the text just appended. For example, with a 20-character prefix and a 12-character link,
        // the span runs from 20 to 32.
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), BackstageActivity.class);
                // The extra tells BackstageActivity which view to open.
                intent.putExtra("view_index", EventType.NAVIGATE_TO_TERMS_AND_CONDITIONS);
                startActivity(intent);
            }
        }, stringBuilder.length() - getString(R.string.terms_of_use).length(), stringBuilder.length(), 0);

        stringBuilder.append(" " + getString(R.string.and) + " ");

        // Bind privacy policy
        stringBuilder.append(getString(R.string._privacy_policy));
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), BackstageActivity.class);
                intent.putExtra("view_index", EventType.NAVIGATE_TO_PRIVACY_POLICY);
                startActivity(intent);
            }
        }, stringBuilder.length() - getString(R.string._privacy_policy).length(), stringBuilder.length(), 0);

        // Without LinkMovementMethod, taps on the ClickableSpans are not delivered to their
        // onClick.
        textview.setMovementMethod(LinkMovementMethod.getInstance());

        // Set the spannable text to the textView
        textview.setText(stringBuilder, TextView.BufferType.SPANNABLE);
    }

    private void login() {
        // Any network state other than not-connected counts as online.
        if (Helpers.CheckNetworkStatus(app().getContext().getApplicationContext()) != Constants.Network.TYPE_NOT_CONNECTED) {
            // A user already logged in to Facebook skips the SDK and goes straight to the splash
            // screen.
            if (!app().isFacebookLoggedIn()) {
                startLoadingAnimation();

                // Manually hit the login on clicked callback from button object
                facebookLoginButton.performClick();

                // Toggle the pressed state and redraw the button
                facebookLoginButton.setPressed(true);
                facebookLoginButton.invalidate();
                facebookLoginButton.setPressed(false);
                facebookLoginButton.invalidate();

            } else {
                mMessageEvent = new MessageEvent(EventType.NAVIGATE_TO_SPLASH_SCREEN);
                app().fireAppEvent(mMessageEvent);
            }
        } else {
            mMessageEvent = new MessageEvent(EventType.SHOW_MESSAGE, "Please check network connection & restart app...");
            app().fireAppEvent(mMessageEvent);
        }
    }

    // Start handler & update the textView's text
    private void startLoadingAnimation() {
        // Created on first start, and again after onDestroyView clears it. It binds to the calling
        // thread's Looper, so the runnable runs on that thread.
        if (mHandler == null)
            mHandler = new Handler();

        loginLoadingTextView.setVisibility(View.VISIBLE);
        // post runs the first step at once, and run then reschedules itself.
        mHandler.post(mLoginAnimationRunnable);
    }

    // Stop handler & hide the text
    private void stopLoadingAnimation() {
        // If the handler was never created or has already been cleared, the text view is left as
        // it is.
        if (mHandler != null) {
            mHandler.removeCallbacks(mLoginAnimationRunnable);
            loginLoadingTextView.setVisibility(View.GONE);
        }
    }
}
