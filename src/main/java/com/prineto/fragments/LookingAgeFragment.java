/*
 * Lets the user pick a minimum and maximum age on two number pickers and sends the chosen range to
 * the server. When the view is created, the stored preferences seed both pickers and the temporary
 * settings held by DataProvider. Every picker change rewrites both bounds into those temporary
 * settings and saves them. Tapping the save label validates the range, starts a one-second dot
 * animation on a Handler and calls RestMethods.updateSettings. A successful reply replaces the
 * cached account, profile, preferences and activity, then finishes the activity and fires a
 * profile or dashboard event depending on the account status.
 */
package com.prineto.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prineto.Events.EventType;
import com.prineto.Events.MessageEvent;
import com.prineto.R;
import com.prineto.controllers.SettingsController;
import com.prineto.customviews.NumberPickerView;
import com.prineto.dataproviders.DataProvider;
import com.prineto.dataproviders.Lookup;
import com.prineto.dataproviders.UserAccount;
import com.prineto.dataproviders.UserActivity;
import com.prineto.dataproviders.UserPreferences;
import com.prineto.dataproviders.UserProfile;
import com.prineto.listeners.VolleyResponseListener;
import com.prineto.network.RestMethods;
import com.prineto.utils.Constants;
import com.prineto.utils.Helpers;

import org.json.JSONException;
import org.json.JSONObject;

public class LookingAgeFragment extends BaseFragment implements NumberPickerView.OnValueChangeListener {
    private final String TAG = LookingAgeFragment.class.getSimpleName();
    private Unbinder unbinder;
    @BindView(R.id.age_min_picker)
    NumberPickerView mAgeMinPickerView;
    @BindView(R.id.age_max_picker)
    NumberPickerView mAgeMaxPickerView;
    @BindView(R.id.textView_save_settings)
    TextView mSaveSettingsTextView;

    /**
     * Current bounds, kept in step with the pickers; 0 means nothing chosen yet, and a max of 100
     * stands for the "70+" entry.
     */
    private int mSelectedAgeMin = 0;
    private int mSelectedAgeMax = 0;
    private MessageEvent mMessageEvent;
    /**
     * Created on the first save and reused afterwards; it runs the label animation's repeated
     * posts, so removing callbacks from it ends the animation.
     */
    private Handler mHandler;


    /**
     * Constructor, required always by every sub class
     */
    public LookingAgeFragment() {

        // Required empty public constructor
    }

    /**
     * Returns a new instance of this fragment
     * @return LookingAgeFragment
     */
    public static LookingAgeFragment newInstance() {
        LookingAgeFragment fragment = new LookingAgeFragment();
        return fragment;
    }

    /**
     * Overriding method required to set layout file
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_looking_age, container, false);
        // Fills the @BindView fields and wires the @OnClick methods; the Unbinder is kept so
        // onDestroyView can release them.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The pickers are bound by this point, so they can be filled and given their listener.
        loadDefaultValues();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The saving frames write to the label, which unbinding clears.
        stopSavingAnimation();
        // Nulls the bound view fields and removes the click listeners, so nothing may touch the
        // views after this.
        unbinder.unbind();
    }

    /**
     * Listener for close
     */
    @OnClick(R.id.btn_close)
    public void onClose() {
        closeThis();
    }

    /**
     * Listener for age min up button
     */
    @OnClick(R.id.age_min_up_btn)
    public void onClickMinUp() {
        // Moves the picker one entry through its list, not necessarily one year; the four arrow
        // handlers differ only in picker and direction.
        scrollPickerValue(mAgeMinPickerView, true);
    }

    /**
     * Listener for age min down button
     */
    @OnClick(R.id.age_min_down_btn)
    public void onClickMinDown() {
        scrollPickerValue(mAgeMinPickerView, false);
    }

    /**
     * Listener for age max up button
     */
    @OnClick(R.id.age_max_up_btn)
    public void onClickMaxUp() {
        scrollPickerValue(mAgeMaxPickerView, true);
    }

    /**
     * Listener for age max down button
     */
    @OnClick(R.id.age_max_down_btn)
    public void onClickMaxDown() {
        scrollPickerValue(mAgeMaxPickerView, false);
    }

    @OnClick(R.id.textView_save_settings)
    public void onSaveSettings() {
        saveSettings();
    }

    /**
     * onValueChange event set for all UI pickerview
     */
    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {

        // The picker value is an index offset by getMinValue, so subtracting it addresses the
        // displayed strings; with min 0 and newVal 3, content[3] is read.
        String[] content = picker.getDisplayedValues();
        String selectedValue = content[newVal - picker.getMinValue()];

        // "70+" is not a number, so that max entry is stored as 100; every other entry must parse
        // as an integer or parseInt throws NumberFormatException.
        if (picker.getId() == R.id.age_max_picker && selectedValue.equals("70+")) {
            mSelectedAgeMax = 100;
        } else {
            if (picker.getId() == R.id.age_max_picker) {
                mSelectedAgeMax = Integer.parseInt(selectedValue);
            } else if (picker.getId() == R.id.age_min_picker) {
                mSelectedAgeMin = Integer.parseInt(selectedValue);
            }
        }

        // Both bounds are written on every change, so the temporary settings hold the pair as
        // currently shown even when only one picker moved.
        DataProvider.getInstance().getTempSettings().setAgeMin(mSelectedAgeMin);
        DataProvider.getInstance().getTempSettings().setAgeMax(mSelectedAgeMax);
        DataProvider.getInstance().save();

        Helpers.log(Log.ERROR, "LookingAgeFragment", " [mSelectedAgeMin] > "+
                DataProvider.getInstance().getTempSettings().getAgeMin() +
                " [mSelectedAgeMax] > " +
                DataProvider.getInstance().getTempSettings().getAgeMax());
    }


    private void loadDefaultValues() {

        // A stored 0 means no preference was saved, so the default constant is used instead.
        mSelectedAgeMin = DataProvider.getInstance().getUserPreferences().getAgeMin();
        if (mSelectedAgeMin == 0) { // if user first time to this view, select default value as 18+
            mSelectedAgeMin = Constants.App.DEFAULT_MIN_AGE;
        }
        mAgeMinPickerView.setContentTextTypeface(Typeface.createFromAsset(getActivity().getAssets(), Constants.FONT_CHALK_DUSTER));
        String[] ageMinValues = getResources().getStringArray(R.array.age_min_values);
        mAgeMinPickerView.refreshByNewDisplayedValues(ageMinValues);
        // setValue takes the index that getValueFromList finds, not the age itself.
        mAgeMinPickerView.setValue(getValueFromList(R.array.age_min_values, mSelectedAgeMin));
        mAgeMinPickerView.setOnValueChangedListener(this);

        mSelectedAgeMax = DataProvider.getInstance().getUserPreferences().getAgeMax();
        if (mSelectedAgeMax == 0) { // if user first time to this view, select the open-ended "70+" value
            mSelectedAgeMax = Constants.App.DEFAULT_MAX_AGE;
        }
        mAgeMaxPickerView.setContentTextTypeface(Typeface.createFromAsset(getActivity().getAssets(), Constants.FONT_CHALK_DUSTER));
        String[] ageMaxValues = getResources().getStringArray(R.array.age_max_values);
        mAgeMaxPickerView.refreshByNewDisplayedValues(ageMaxValues);
        mAgeMaxPickerView.setValue(getValueFromList(R.array.age_max_values, mSelectedAgeMax));
        mAgeMaxPickerView.setOnValueChangedListener(this);

        // Seeds the temporary settings with the starting pair, so saving without touching either
        // picker still carries these values.
        DataProvider.getInstance().getTempSettings().setAgeMin(mSelectedAgeMin);
        DataProvider.getInstance().getTempSettings().setAgeMax(mSelectedAgeMax);
        DataProvider.getInstance().save();
    }

    /**
     * Maps an age to its index in the given string array and returns 0 when nothing matches. For
     * the max array, the parse loop skips the last entry; any value of 70 or more returns that
     * last index directly, so 100 gives ages.length - 1.
     */
    private int getValueFromList(int id, int value) {
        int index = 0;

        String [] ages = getResources().getStringArray(id);
        int len =  ages.length;
        if (id == R.array.age_max_values) {
            len = ages.length - 1;
            if (value >= 70) {
                index = ages.length - 1;
                return index;
            }
        }

        // The first matching entry wins; any entry searched here must be an integer or parseInt
        // throws.
        for (int i=0;i < len; i++) {
            int val = Integer.parseInt(ages[i]);
            if (val == value) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Scrolling picker values manually wise
     */
    private void scrollPickerValue(NumberPickerView agePicker, boolean isIncreasing) {

        // The step is one position in the picker's value range, relative to the current value.
        int value = agePicker.getValue();

        if (isIncreasing) {
            agePicker.smoothScrollToValue(value, value+1);
        } else {
            agePicker.smoothScrollToValue(value, value-1);
        }
    }

    /**
     * Checks Min - Max range
     * @return boolean
     */
    private boolean validateAgeRange() {
        // Equal bounds fail: a min of 30 with a max of 30 is rejected, so the minimum must be
        // strictly below the maximum.
        if (mSelectedAgeMin < mSelectedAgeMax) {
            return true;
        }
        return false;
    }

    /**
     * Save Settings
     */
    private void saveSettings() {

        if (validateAgeRange()) {
            // The animation is stopped when the server answers or fails, or when the view goes.
            startSavingAnimation();
            // Copies the cached account status into the temporary settings, so that object carries
            // it alongside the age pair.
            DataProvider.getInstance().getTempSettings().setAccountStatusType(DataProvider.getInstance().getUserAccount().getAccountStatusType());

            try {
                // The callbacks run once the request finishes, possibly after the user has left;
                // navigateToRequiredScreen checks isAdded for that case.
                RestMethods.updateSettings(app().getContext().getApplicationContext(), new VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        Helpers.log(Log.ERROR, TAG, "[onError] > "+message);
                        stopSavingAnimation();
                        app().fireAppEvent(new MessageEvent(EventType.SHOW_MESSAGE_ON_BACKSTAGE, message));
                    }

                    @Override
                    public void onResponse(Object response) {
                        Helpers.log(Log.ERROR, TAG, "[onResponse] > "+response.toString());
                        try {
                            // The reply is re-parsed from its string form, whatever type it
                            // arrives as.
                            parseServerResponse(new JSONObject(response.toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                // An exception thrown while starting the request is logged and shown as a
                // backstage message.
                e.printStackTrace();
                Helpers.log(Log.ERROR, TAG, "[Exception] > "+e.getMessage());
                app().fireAppEvent(new MessageEvent(EventType.SHOW_MESSAGE_ON_BACKSTAGE, e.getMessage()));
            }

        } else {
            // With an invalid range, no request is made and no animation starts.
            app().fireAppEvent(new MessageEvent(EventType.SHOW_MESSAGE_ON_BACKSTAGE, getString(R.string.select_valid_age)));
        }
    }

    /*
     * Method will parse server response and update results to local DB
     * parameters: JSONObject
     */
    private void parseServerResponse(JSONObject response) {

        // A null response is ignored without any message.
        if (response != null) {
            Helpers.log(Log.ERROR, TAG, "[parseServerResponse] > " + response.toString());
            try {
                // getBoolean throws JSONException when "status" is missing, which lands in the
                // catch below.
                boolean status = response.getBoolean("status");

                if (status) { // if status true proceed to fetch values from JSONObject otherwise stop process
                    // Each section is optional: if it is absent, JSON null or an empty array, the
                    // cached object is left unchanged, and only the first element is used.
                    // getJSONArray throws if the value is not an array.
                    if (!response.isNull("userAccount") && response.getJSONArray("userAccount") != null && response.getJSONArray("userAccount").length() > 0) {
                        DataProvider.getInstance().setUserAccount(Helpers.fromJsonToObject(response.getJSONArray("userAccount").get(0).toString(), UserAccount.class));
                    }
                    if (!response.isNull("userProfile") && response.getJSONArray("userProfile") != null && response.getJSONArray("userProfile").length() > 0) {
                        DataProvider.getInstance().setUserProfile(Helpers.fromJsonToObject(response.getJSONArray("userProfile").get(0).toString(), UserProfile.class));
                    }

                    if (!response.isNull("userPreferences") && response.getJSONArray("userPreferences") != null && response.getJSONArray("userPreferences").length() > 0) {
                        DataProvider.getInstance().setUserPreferences(Helpers.fromJsonToObject(response.getJSONArray("userPreferences").get(0).toString(), UserPreferences.class));
                    }

                    if (!response.isNull("userActivity") && response.getJSONArray("userActivity") != null && response.getJSONArray("userActivity").length() > 0) {
                        DataProvider.getInstance().setUserActivity(Helpers.fromJsonToObject(response.getJSONArray("userActivity").get(0).toString(), UserActivity.class));
                    }

                    // Saved only after every section has been replaced, so the navigation below
                    // reads the freshly stored account.
                    DataProvider.getInstance().save();
                    stopSavingAnimation();
                    navigateToRequiredScreen();

                } else {
                    // org.json's getString throws when "description" is missing, so that case goes
                    // to the catch rather than yielding null.
                    String failureLog = (response.getString("description") == null) ? "" : "[Request failed] > " + response.getString("description");
                    Helpers.log(Log.ERROR, TAG, failureLog);
                    stopSavingAnimation();
                    app().fireAppEvent(new MessageEvent(EventType.SHOW_MESSAGE_ON_BACKSTAGE, response.getString("description")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Helpers.log(Log.ERROR, TAG, "parseServerResponse > [JSONException] > " + e.getMessage());
                stopSavingAnimation();
                app().fireAppEvent(new MessageEvent(EventType.SHOW_MESSAGE_ON_BACKSTAGE, e.getMessage()));
            }
        }
    }

    /**
     * Closes this screen and fires the event to show the profile
     * for unverified accounts, otherwise the find view
     */
    private void navigateToRequiredScreen() {

        // A screen left before the answer came has no activity to finish; the user moved on.
        if (!isAdded()) {
            return;
        }

        // The status compared here comes from the reply just stored whenever the reply included
        // userAccount.
        if (Lookup.AccountStatus.UNVERIFIED.getValue().equals(DataProvider.getInstance().getUserAccount().getAccountStatusType())) {

            Helpers.log(Log.ERROR, TAG, "[Navigate to Profile...]");
            // The "is_need_to_server_login" flag is set false for unverified accounts and true for
            // all others.
            SettingsController.getInstance(app().getContext().getApplicationContext()).setValue("is_need_to_server_login", false);
            getActivity().finish();
            mMessageEvent = new MessageEvent(EventType.NAVIGATE_TO_PROFILE);
            app().fireAppEvent(mMessageEvent);

        } else {

            SettingsController.getInstance(app().getContext().getApplicationContext()).setValue("is_need_to_server_login", true);

            Helpers.log(Log.ERROR, TAG, "[Navigate to Find View...]");

            getActivity().finish();
            mMessageEvent = new MessageEvent(EventType.NAVIGATE_TO_DASHBOARD);
            app().fireAppEvent(mMessageEvent);
        }
    }

    /**
     * Method is responsible for start saving message like saving.. saving.. saving... animation
     */
    private void startSavingAnimation() {

        if (mHandler == null) {
            mHandler = new Handler();
        }
        // post runs the first frame at once; later frames reschedule themselves one second apart.
        mHandler.post(mSaveSettingsRunnable);
    }

    /**
     * Method is responsible for stop saving animation
     */
    private void stopSavingAnimation() {
        // Removes every pending post of the runnable, so one call stops the loop however many
        // saves started it.
        if (mHandler != null) {
            mHandler.removeCallbacks(mSaveSettingsRunnable);
        }
    }

    /**
     * Cycles the dots of the saving label, re-posting itself every second
     */
    private Runnable mSaveSettingsRunnable = new Runnable() {
        @Override
        public void run() {

            int tag = Integer.parseInt(mSaveSettingsTextView.getTag().toString());
            switch (tag) {
                case 0:
                    mSaveSettingsTextView.setTag("1");
                    mSaveSettingsTextView.setText(getString(R.string.saving)+".");
                    break;
                case 1:
                    mSaveSettingsTextView.setTag("2");
                    mSaveSettingsTextView.setText(getString(R.string.saving)+"..");
                    break;
                case 2:
                    mSaveSettingsTextView.setTag("3");
                    mSaveSettingsTextView.setText(getString(R.string.saving)+"...");
                    break;
                case 3:
                    mSaveSettingsTextView.setTag("0");
                    mSaveSettingsTextView.setText(getString(R.string.saving));
                    break;
                default:
                    break;
            }

            // Reschedules unconditionally, even for an unknown tag, so only stopSavingAnimation
            // ends the loop.
            mHandler.postDelayed(this , 1000);
        }
    };

    /**
     * Method will close current view and navigate to profile screen
     */
    private void closeThis() {
        // Unverified accounts fire CLOSE_APP instead of just finishing the activity.
        if (Lookup.AccountStatus.UNVERIFIED.getValue().equals(DataProvider.getInstance().getUserAccount().getAccountStatusType())) {
            app().fireAppEvent(new MessageEvent(EventType.CLOSE_APP));

        } else {
            getActivity().finish();
        }
    }
}
