/*
 * Lets the user choose which gender they are looking for with two buttons. The choice lives in
 * mSelectedGender as a string and is compared with the genderType string resources. toggleGender
 * highlights the matching button, writes the choice into DataProvider's temporary settings and
 * saves them. When the view is created, the choice is loaded from the stored preferences. A button
 * click records that button's tag as the choice and fires NAVIGATE_TO_LOOKING_WHERE.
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

public class LookingGenderFragment extends BaseFragment {
    private Unbinder unbinder;
    private String mSelectedGender = null;
    @BindView(R.id.btn_female) Button mFemaleBtn;
    @BindView(R.id.btn_male) Button mMaleBtn;

    /**
     * Constructor, required always by every sub class
     */
    public LookingGenderFragment() {

        // Required empty public constructor
    }

    /**
     * Returns a new instance of this fragment
     * @return LookingGenderFragment
     */
    public static LookingGenderFragment newInstance() {
        LookingGenderFragment fragment = new LookingGenderFragment();
        return fragment;
    }

    /**
     * Overriding method required to set layout file
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_looking_gender, container, false);
        // Fills the two button fields and wires the @OnClick methods; onDestroyView uses the
        // Unbinder to release them.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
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

    /**
     * Listener for close
     */
    @OnClick(R.id.btn_close)
    public void onClose() {
        closeThis();
    }

    /**
     * female button click listener
     */
    @OnClick(R.id.btn_female)
    public void onClickFemale() {
        // The button's tag is the stored value, so it must equal the genderTypeFemale string for
        // toggleGender to highlight that button.
        mSelectedGender = mFemaleBtn.getTag().toString();
        toggleGender();
        app().fireAppEvent(new MessageEvent(EventType.NAVIGATE_TO_LOOKING_WHERE));
    }

    /**
     * male button click listener
     */
    @OnClick(R.id.btn_male)
    public void onClickMale() {
        // Likewise, this tag must equal genderTypeMale for the male highlight to show.
        mSelectedGender = mMaleBtn.getTag().toString();
        toggleGender();
        app().fireAppEvent(new MessageEvent(EventType.NAVIGATE_TO_LOOKING_WHERE));
    }

    private void loadDefaultValues() {

        // Without stored preferences, the choice starts as genderTypeNone, so neither button is
        // highlighted.
        if (DataProvider.getInstance().getUserPreferences() == null) {
            mSelectedGender = getString(R.string.genderTypeNone);
        } else {
            mSelectedGender = DataProvider.getInstance().getUserPreferences().getLookingForGenderType();
        }

        toggleGender();
    }

    private void toggleGender() {

        // A null or empty value falls back to genderTypeNone, which also keeps the equals calls
        // below from running on null.
        if (mSelectedGender == null || mSelectedGender.length() == 0) {
            mSelectedGender = getString(R.string.genderTypeNone);
        }

        if (mSelectedGender.equals(getString(R.string.genderTypeFemale))) { // toggle female button

            mMaleBtn.setBackgroundResource(R.drawable.selector_male);
            mFemaleBtn.setBackgroundResource(R.drawable.selector_female_selected);

        } else if (mSelectedGender.equals(getString(R.string.genderTypeMale))) { // toggle male button

            mMaleBtn.setBackgroundResource(R.drawable.selector_male_selected);
            mFemaleBtn.setBackgroundResource(R.drawable.selector_female);

        } else {
            mMaleBtn.setBackgroundResource(R.drawable.selector_male);
            mFemaleBtn.setBackgroundResource(R.drawable.selector_female);
        }

        // This also runs on load, so the temporary settings hold the stored choice before any
        // click.
        DataProvider.getInstance().getTempSettings().setLookingForGender(mSelectedGender);
        DataProvider.getInstance().save();

        Helpers.log(Log.ERROR, "LookingGenderFragment", "[mSelectedGender] > "+DataProvider.getInstance().getTempSettings().getLookingForGender());
    }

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
