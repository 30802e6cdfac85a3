/*
 * Shows an onboarding step where the user enters a first name. When the view is created, the field
 * is prefilled from the stored user profile. Tapping the next control validates the text, writes
 * it into the shared temporary settings, saves them and fires an event to move to the
 * date-of-birth step. Close either fires a close-app event or finishes the host activity,
 * depending on account status.
 */
package com.prineto.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prineto.Events.EventType;
import com.prineto.Events.MessageEvent;
import com.prineto.R;
import com.prineto.dataproviders.DataProvider;
import com.prineto.dataproviders.Lookup;

/**
 * A simple {@link Fragment} subclass.
 */
public class FirstNameFragment extends BaseFragment {

    @BindView(R.id.first_name_editText)
    EditText mFirstNameEditText;

    private Unbinder unbinder;

    private String mFirstName = null;

    public FirstNameFragment() {
        // Required empty public constructor
    }

    public static FirstNameFragment newInstance() {
        FirstNameFragment fragment = new FirstNameFragment();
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
        View view = inflater.inflate(R.layout.fragment_first_name, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views; the view fields stay
        // null until this call.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(
        View view,
        Bundle savedInstanceState
    ) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has bound the views, so mFirstNameEditText is set when the
        // defaults are written into it.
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

        // Clears the view fields and click listeners so the fragment holds no views after its view
        // is destroyed.
        unbinder.unbind();
    }

    @OnClick(R.id.btn_close)
    public void onClose() {
        closeThis();
    }

    @OnClick(R.id.move_next_textView)
    public void onMoveNext() {
        if (validateInput()) {
            // The untrimmed text is stored; only the emptiness check trims it.
            DataProvider.getInstance().getTempSettings().setFirstName(mFirstName);
            DataProvider.getInstance().save();

            app().fireAppEvent(new MessageEvent(EventType.NAVIGATE_TO_DATE_OF_BIRTH));
        }
    }

    /**
     * Load Default values
     */
    private void loadDefaultValues() {
        // A missing profile and a missing name both leave the field empty.
        if (DataProvider.getInstance().getUserProfile() == null) {
            mFirstName = "";
        } else if (DataProvider.getInstance().getUserProfile().getFirstName() == null) {
            mFirstName = "";
        } else if (DataProvider.getInstance().getUserProfile().getFirstName() != null) {
            mFirstName = DataProvider.getInstance().getUserProfile().getFirstName();
        }

        mFirstNameEditText.setText(mFirstName);
    }

    /**
     * Validate the form fields and prompt the user for form errors.
     *
     * @return boolean
     */
    private boolean validateInput() {
        boolean isValid = true;

        mFirstName = mFirstNameEditText.getText().toString();

        // Whitespace-only input counts as empty: for "  " trim gives "", so the form is invalid
        // and nothing is saved.
        if (mFirstName.trim().isEmpty()) {
            isValid = false;
            mFirstNameEditText.setHintTextColor(getActivity().getResources().getColor(R.color.orange));
            mFirstNameEditText.setHint(getString(R.string.first_name_validation_error_message));
            // Clearing the text makes the orange error hint visible, because an EditText shows its
            // hint only while empty.
            mFirstNameEditText.setText("");
            requestFocus(mFirstNameEditText);
        } else {
            // On valid input the normal hint and colour are restored, so an earlier error does not
            // linger.
            mFirstNameEditText.setHintTextColor(getActivity().getResources().getColor(R.color.ivory));
            mFirstNameEditText.setHint(getString(R.string.first_name_field_hint));
        }

        return isValid;
    }

    /**
     * Request focus for the specified view.
     *
     * @param view
     */
    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually accepted focus.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Close This
     */
    private void closeThis() {
        // An unverified account exits the whole app through the app event; any other status only
        // finishes the current activity.
        if (Lookup.AccountStatus.UNVERIFIED.getValue().equals(DataProvider.getInstance().getUserAccount().getAccountStatusType())) {
            app().fireAppEvent(new MessageEvent(EventType.CLOSE_APP));
        } else {
            getActivity().finish();
        }
    }
}
