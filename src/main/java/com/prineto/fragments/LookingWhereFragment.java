/*
 * Lets the user pick one of four distance scopes with the hood, city, country and world buttons
 * and keeps the choice in the shared DataProvider. When the view is created, loadDefaultValues
 * seeds the selection from the stored user preferences and runs toggleLookingWhere. That method
 * highlights the matching button, writes the value into the temp settings and saves, so opening
 * the screen saves even without a click. Each button click takes its value from that button's tag,
 * runs the same toggle and then fires the event for the age step.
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

public class LookingWhereFragment extends BaseFragment {

    @BindView(R.id.btn_hood) Button mHoodBtn;
    @BindView(R.id.btn_city) Button mCityBtn;
    @BindView(R.id.btn_country) Button mCountryBtn;
    @BindView(R.id.btn_world) Button mWorldBtn;

    /**
     * Current selection as text. It is compared against the whereType string resources, so it must
     * match one of them exactly for a button to be highlighted.
     */
    private String mSelectedLookingWhere = null;
    private Unbinder unbinder;

    public static LookingWhereFragment newInstance() {
        LookingWhereFragment fragment = new LookingWhereFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_looking_where, container, false);
        // The binding is kept so onDestroyView can clear the bound buttons. toggleLookingWhere
        // touches those buttons, so it may only run between bind and unbind.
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

    @OnClick(R.id.btn_close)
    public void onClose() {
        closeThis();
    }

    @OnClick(R.id.btn_hood)
    public void onClickHood() {
        // The tag text becomes the stored value, so it has to equal the whereTypeNeighborhood
        // string for this button to show as selected. The toggle runs before the navigation event,
        // so the choice is saved first.
        mSelectedLookingWhere = mHoodBtn.getTag().toString();

        toggleLookingWhere();
        app().fireAppEvent(new MessageEvent(EventType.NAVIGATE_TO_LOOKING_AGE));
    }

    @OnClick(R.id.btn_city)
    public void onClickCity() {
        mSelectedLookingWhere = mCityBtn.getTag().toString();

        toggleLookingWhere();
        app().fireAppEvent(new MessageEvent(EventType.NAVIGATE_TO_LOOKING_AGE));
    }

    @OnClick(R.id.btn_country)
    public void onClickCountry() {
        mSelectedLookingWhere = mCountryBtn.getTag().toString();

        toggleLookingWhere();
        app().fireAppEvent(new MessageEvent(EventType.NAVIGATE_TO_LOOKING_AGE));
    }

    @OnClick(R.id.btn_world)
    public void onClickWorld() {
        mSelectedLookingWhere = mWorldBtn.getTag().toString();

        toggleLookingWhere();
        app().fireAppEvent(new MessageEvent(EventType.NAVIGATE_TO_LOOKING_AGE));
    }

    private void loadDefaultValues() {
        // With no stored preferences the selection starts as whereTypeNone, which matches no
        // button and leaves all four unhighlighted.
        if(DataProvider.getInstance().getUserPreferences() == null) {
            mSelectedLookingWhere = getString(R.string.whereTypeNone);
        }
        else {
            mSelectedLookingWhere = DataProvider.getInstance().getUserPreferences().getLookingWhereType();
        }

        toggleLookingWhere();
    }

    private void toggleLookingWhere() {
        // Null or empty is turned into whereTypeNone, so the equals calls below cannot fail and an
        // empty value is never saved.
        if(mSelectedLookingWhere == null || mSelectedLookingWhere.length() == 0) {
            mSelectedLookingWhere = getString(R.string.whereTypeNone);
        }

        // Exactly one button gets the secondary selector and the rest get primary; for example, a
        // value equal to whereTypeCity marks only the city button. Any other value, including
        // whereTypeNone, falls through to the last branch.
        if(mSelectedLookingWhere.equals(getString(R.string.whereTypeNeighborhood))) {
            mHoodBtn.setBackgroundResource(R.drawable.selector_btn_secondary);
            mCityBtn.setBackgroundResource(R.drawable.selector_btn_primary);
            mCountryBtn.setBackgroundResource(R.drawable.selector_btn_primary);
            mWorldBtn.setBackgroundResource(R.drawable.selector_btn_primary);
        }
        else if(mSelectedLookingWhere.equals(getString(R.string.whereTypeCity))) {
            mHoodBtn.setBackgroundResource(R.drawable.selector_btn_primary);
            mCityBtn.setBackgroundResource(R.drawable.selector_btn_secondary);
            mCountryBtn.setBackgroundResource(R.drawable.selector_btn_primary);
            mWorldBtn.setBackgroundResource(R.drawable.selector_btn_primary);
        }
        else if(mSelectedLookingWhere.equals(getString(R.string.whereTypeCountry))) {
            mHoodBtn.setBackgroundResource(R.drawable.selector_btn_primary);
            mCityBtn.setBackgroundResource(R.drawable.selector_btn_primary);
            mCountryBtn.setBackgroundResource(R.drawable.selector_btn_secondary);
            mWorldBtn.setBackgroundResource(R.drawable.selector_btn_primary);
        }
        else if(mSelectedLookingWhere.equals(getString(R.string.whereTypeWorld))) {
            mHoodBtn.setBackgroundResource(R.drawable.selector_btn_primary);
            mCityBtn.setBackgroundResource(R.drawable.selector_btn_primary);
            mCountryBtn.setBackgroundResource(R.drawable.selector_btn_primary);
            mWorldBtn.setBackgroundResource(R.drawable.selector_btn_secondary);
        }
        else {
            mHoodBtn.setBackgroundResource(R.drawable.selector_btn_primary);
            mCityBtn.setBackgroundResource(R.drawable.selector_btn_primary);
            mCountryBtn.setBackgroundResource(R.drawable.selector_btn_primary);
            mWorldBtn.setBackgroundResource(R.drawable.selector_btn_primary);
        }

        // The value is saved after every change, whether it came from loading defaults or from a
        // click.
        DataProvider.getInstance().getTempSettings().setLookingWhere(mSelectedLookingWhere);
        DataProvider.getInstance().save();

        Helpers.log(Log.ERROR, "LookingWhereFragment", "[mSelectedLookingWhere] > " + DataProvider.getInstance().getTempSettings().getLookingWhere());
    }

    private void closeThis() {
        // The constant is the receiver of equals, so a null status type falls to the else branch
        // and only finishes the activity.
        if(Lookup.AccountStatus.UNVERIFIED.getValue().equals(DataProvider.getInstance().getUserAccount().getAccountStatusType())) {
            app().fireAppEvent(new MessageEvent(EventType.CLOSE_APP));
        }
        else {
            getActivity().finish();
        }
    }
}
