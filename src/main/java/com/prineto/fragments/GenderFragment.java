/*
 * Shows an onboarding step where the user picks a gender with two buttons. Each button's tag
 * supplies the gender string. toggleGender marks the matching button as selected and writes the
 * value into the shared temporary settings, which are then saved. The click then fires an event to
 * move to the looking-for-gender step. On view creation the stored profile's gender goes through
 * the same toggleGender, so just opening the screen saves a value.
 */
package com.prineto.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prineto.Events.EventType;
import com.prineto.Events.MessageEvent;
import com.prineto.R;
import com.prineto.dataproviders.DataProvider;
import com.prineto.dataproviders.Lookup;
import com.prineto.utils.Helpers;

/**
 * A simple {@link Fragment} subclass.
 */
public class GenderFragment extends BaseFragment {

    @BindView(R.id.btn_female)
    Button mFemaleBtn;
    @BindView(R.id.btn_male)
    Button mMaleBtn;

    private Unbinder unbinder;

    /**
     * Compared against the genderType string resources; null or empty is normalised to the none
     * value.
     */
    private String mSelectedGender = null;

    public GenderFragment() {
        // Required empty public constructor
    }

    public static GenderFragment newInstance() {
        GenderFragment fragment = new GenderFragment();
        return fragment;
    }

    @Override
    public void onCreate(
        Bundle savedInstanceState
    ) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gender, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(
        View view,
        Bundle savedInstanceState
    ) {
        super.onViewCreated(view, savedInstanceState);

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

        unbinder.unbind();
    }

    @OnClick(R.id.btn_close)
    public void onClose() {
        closeThis();
    }

    @OnClick(R.id.btn_female)
    public void onClickFemale() {
        // The button's tag, not its label, becomes the stored value; toggleGender shows it as
        // selected only if it equals the genderTypeFemale string.
        mSelectedGender = mFemaleBtn.getTag().toString();
        toggleGender();

        app().fireAppEvent(new MessageEvent(EventType.NAVIGATE_TO_LOOKING_GENDER));
    }

    @OnClick(R.id.btn_male)
    public void onClickMale() {
        mSelectedGender = mMaleBtn.getTag().toString();
        toggleGender();

        app().fireAppEvent(new MessageEvent(EventType.NAVIGATE_TO_LOOKING_GENDER));
    }

    /**
     * Load Default values
     */
    private void loadDefaultValues() {
        // With no profile the selection starts as none, so both buttons show unselected.
        if (DataProvider.getInstance().getUserProfile() == null) {
            mSelectedGender = getString(R.string.genderTypeNone);
        } else {
            mSelectedGender = DataProvider.getInstance().getUserProfile().getGenderType();
        }

        toggleGender();
    }

    /**
     * Toggle the gender selected
     */
    private void toggleGender() {
        // Normalising here means the comparisons below never see null, and an empty profile value
        // is saved as the none string.
        if (mSelectedGender == null || mSelectedGender.length() == 0) {
            mSelectedGender = getString(R.string.genderTypeNone);
        }

        // Gender selected
        if (mSelectedGender.equals(getString(R.string.genderTypeFemale))) {
            mMaleBtn.setBackgroundResource(R.drawable.selector_male);
            mFemaleBtn.setBackgroundResource(R.drawable.selector_female_selected);
        } else if (mSelectedGender.equals(getString(R.string.genderTypeMale))) {
            mMaleBtn.setBackgroundResource(R.drawable.selector_male_selected);
            mFemaleBtn.setBackgroundResource(R.drawable.selector_female);
        } else {
            // Any other value, including none, leaves both buttons unselected but is still saved
            // below.
            mMaleBtn.setBackgroundResource(R.drawable.selector_male);
            mFemaleBtn.setBackgroundResource(R.drawable.selector_female);
        }

        // Every toggle persists immediately, including the one triggered by loadDefaultValues.
        DataProvider.getInstance().getTempSettings().setGender(mSelectedGender);
        DataProvider.getInstance().save();

        // Logs at error level the value read back from the temporary settings after saving.
        Helpers.log(Log.ERROR, "GenderFragment", "[mSelectedGender] > " + DataProvider.getInstance().getTempSettings().getGender());
    }

    /**
     * Close This
     */
    private void closeThis() {
        // An unverified account fires the close-app event; any other status only finishes the
        // current activity.
        if (Lookup.AccountStatus.UNVERIFIED.getValue().equals(DataProvider.getInstance().getUserAccount().getAccountStatusType())) {
            app().fireAppEvent(new MessageEvent(EventType.CLOSE_APP));
        } else {
            getActivity().finish();
        }
    }
}
