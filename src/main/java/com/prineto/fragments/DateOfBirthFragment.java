/*
 * Lets the user choose a date of birth with three scrolling pickers for month, day and year. The
 * result is shown as text and written to DataProvider's temporary settings on every change.
 * onViewCreated runs loadDefaultValues, which reads the profile's stored date or falls back to
 * month 1, day 1 eighteen years before the current year. It then fills the pickers and registers
 * this fragment as their listener. Each change updates one selected field, rebuilds the
 * year-month-day string, refits the day picker to the month's length, redraws the text and saves.
 */
package com.prineto.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.prineto.customviews.NumberPickerView;
import com.prineto.dataproviders.DataProvider;
import com.prineto.dataproviders.Lookup;
import com.prineto.utils.Constants;
import com.prineto.utils.Helpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class DateOfBirthFragment extends BaseFragment  implements NumberPickerView.OnValueChangeListener{
    @BindView(R.id.months_picker)
    NumberPickerView mMonthsPickerView;

    @BindView(R.id.days_picker)
    NumberPickerView mDaysPickerView;

    @BindView(R.id.years_picker)
    NumberPickerView mYearsPickerView;

    @BindView(R.id.date_of_birth_text_view)
    TextView mDateOfBirthTextView;

    private Unbinder unbinder;
    /**
     * Year, month and day joined by dashes without zero padding, year first: month 2 and day 5 end
     * in "-2-5". It is empty when the profile has no date.
     */
    private String mDateOfBirth = null;

    private ArrayList<String> mMonths;
    private ArrayList<String> mDays;
    private ArrayList<String> mYears;

    /**
     * One-based month, 1 to 12, matching the date string.
     */
    private int mSelectedMonth;
    private int mSelectedDay;
    private int mSelectedYear;

    /**
     * getMonthIndex maps an entry back to its one-based month, e.g. "Mar" to 3.
     */
    private String[] mMonthAbbreviations = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    private final String DATE_SEPARATOR = "-";
    /**
     * When parsing, MM and dd also accept the unpadded one-digit parts of mDateOfBirth.
     */
    private final String FROM_DATE_FORMAT = "yyyy-MM-dd";
    private final String TO_DATE_FORMAT = "MMM dd yyyy";

    public DateOfBirthFragment() {

    }

    public static DateOfBirthFragment newInstance() {
        DateOfBirthFragment fragment = new DateOfBirthFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_date_of_birth, container, false);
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
    public void onClose(){
        closeThis();
    }

    @OnClick(R.id.btn_next)
    public void onMoveNext(){
        // Only fires the navigation event; the temporary settings hold a date only if a picker
        // value changed.
        app().fireAppEvent(new MessageEvent(EventType.NAVIGATE_TO_GENDER));
    }

    @OnClick(R.id.btn_months_up)
    public void onClickMonthsUp(){
        scrollPickerValue(mMonthsPickerView, true);
    }

    @OnClick(R.id.btn_months_down)
    public void onClickMonthsDown(){
        scrollPickerValue(mMonthsPickerView, false);
    }

    @OnClick(R.id.btn_days_up)
    public void onClickDaysUp(){
        scrollPickerValue(mDaysPickerView, true);
    }

    @OnClick(R.id.btn_days_down)
    public void onClickDaysDown(){
        scrollPickerValue(mDaysPickerView, false);
    }

    @OnClick(R.id.btn_years_up)
    public void onClickYearsUp(){
        scrollPickerValue(mYearsPickerView, true);
    }

    @OnClick(R.id.btn_years_down)
    public void onClickYearsDown(){
        scrollPickerValue(mYearsPickerView, false);
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        // Picker values start at getMinValue while the displayed array starts at 0, so the offset
        // is subtracted: with a minimum of 1, value 4 selects element 3.
        String[] content = picker.getDisplayedValues();
        String selectedValue = content[newVal - picker.getMinValue()];
        Helpers.log(Log.ERROR, "onValueChange", "selectedValue = " + selectedValue);
        // One listener serves all three pickers, so the view id tells them apart.
        if (picker.getId() == R.id.months_picker) {
            mSelectedMonth = getMonthIndex(selectedValue);
        }else if (picker.getId() == R.id.days_picker) {
            mSelectedDay = Integer.parseInt(selectedValue);
        }else if (picker.getId() == R.id.years_picker) {
            mSelectedYear = Integer.parseInt(selectedValue);
        }

        // setDays must come next: it may lower the day for a shorter month and rebuild this string
        // before the date is shown and saved.
        mDateOfBirth = mSelectedYear + DATE_SEPARATOR + mSelectedMonth + DATE_SEPARATOR + mSelectedDay;
        setDays();
        setDateOfBirthValue();

        Helpers.log(Log.ERROR, "DateOfBirthFragment", "onValueChange|mDateOfBirth = " + mDateOfBirth);
        // Persisted at once, on every change.
        DataProvider.getInstance().getTempSettings().setDateOfBirth(mDateOfBirth);
        DataProvider.getInstance().save();
        Helpers.log(Log.ERROR, "DateOfBirthFragment", "onValueChange|yyyy-MM-dd = " +
                DataProvider.getInstance().getTempSettings().getDateOfBirth());
    }

    private void loadDefaultValues() {
        generateCalendarValues();
        // A null profile date is treated as empty, so the default branch applies.
        mDateOfBirth = DataProvider.getInstance().getUserProfile().getDateOfBirth() == null ?
                "" : DataProvider.getInstance().getUserProfile().getDateOfBirth();

        if (TextUtils.isEmpty(mDateOfBirth)) {
            mSelectedMonth = 1;
            mSelectedDay = 1;
            // The default year is eighteen years before the current one, which lies inside the
            // year list.
            mSelectedYear = Calendar.getInstance().get(Calendar.YEAR) - 18;
        }else{
            // Expects at least three dash-separated numeric parts, year first.
            String[] dateChunks = mDateOfBirth.split(DATE_SEPARATOR);

            mSelectedYear = Integer.parseInt(dateChunks[0]);
            mSelectedMonth = Integer.parseInt(dateChunks[1]);
            mSelectedDay = Integer.parseInt(dateChunks[2]);
        }

        mMonthsPickerView.setContentTextTypeface(Typeface.createFromAsset(
                getActivity().getAssets(), Constants.FONT_CHALK_DUSTER));
        mMonthsPickerView.refreshByNewDisplayedValues(mMonthAbbreviations);
        mMonthsPickerView.setValue(mSelectedMonth - 1); // picker index is zero-based
        mMonthsPickerView.setOnValueChangedListener(this);

        mDaysPickerView.setContentTextTypeface(Typeface.createFromAsset(
                getActivity().getAssets(), Constants.FONT_CHALK_DUSTER));
        // The day picker gets its values later from setDays, once month and year are known.
        mDaysPickerView.setOnValueChangedListener(this);

        mYearsPickerView.setContentTextTypeface(Typeface.createFromAsset(
                getActivity().getAssets(), Constants.FONT_CHALK_DUSTER));
        String[] yearValues = new String[mYears.size()];
        String[] yearItems = mYears.toArray(yearValues);
        mYearsPickerView.refreshByNewDisplayedValues(yearItems);
        // The picker value is the year's index in mYears, which is the year minus 1900 because the
        // list is contiguous. A year outside the list falls back to index 0, which is 1900.
        mYearsPickerView.setValue(getValueFromList(mYears, mSelectedYear));
        mYearsPickerView.setOnValueChangedListener(this);

        // Rebuilt from the parsed numbers, so a stored padded part such as 02 becomes 2.
        mDateOfBirth = mSelectedYear + DATE_SEPARATOR + mSelectedMonth + DATE_SEPARATOR + mSelectedDay;
        setDays();
        setDateOfBirthValue();
    }

    /**
     * Asks the picker to animate one step up or down from its current value.
     */
    private void scrollPickerValue(NumberPickerView pickerView, boolean isIncreasing){
        int value = pickerView.getValue();
        if (isIncreasing) {
            pickerView.smoothScrollToValue(value, value + 1);
        }else{
            pickerView.smoothScrollToValue(value, value - 1);
        }
    }

    /**
     * Returns the first index whose entry parses to value, or 0 when none matches; every entry
     * must be numeric.
     */
    private int getValueFromList(ArrayList<String> list, int value) {
        int length = list.size();
        int index = 0;
        for (int i = 0; i < length; i++) {
            if (Integer.parseInt(list.get(i)) == value) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void closeThis(){
        // An unverified account fires CLOSE_APP for the app to handle; any other status finishes
        // the hosting activity.
        if (Lookup.AccountStatus.UNVERIFIED.getValue().equals(DataProvider.getInstance().getUserAccount().getAccountStatusType())) {
            app().fireAppEvent(new MessageEvent(EventType.CLOSE_APP));
        }else{
            getActivity().finish();
        }
    }

    /**
     * Months 1 to 12 and days 1 to 31 come from one loop; years run from 1900 up to and including
     * the current year, ascending.
     */
    private void generateCalendarValues() {
        mMonths = new ArrayList<>();
        mDays = new ArrayList<>();
        for (int i = 1; i <= 31; i++) {
            if (i <= 12) {
                mMonths.add("" + i);
            }
            mDays.add("" + i);
        }

        int minYear = 1900;
        int maxYear = Calendar.getInstance().get(Calendar.YEAR);
        mYears = new ArrayList<>();
        for (int i = minYear; i <= maxYear; i++) {
            mYears.add("" + i);
        }
    }

    private int getMonthIndex(String month) {
        for (int i = 0; i < mMonthAbbreviations.length; i++) {
            if (month.equals(mMonthAbbreviations[i])) {
                // Returns 1 for "Jan" through 12 for "Dec"; unmatched text gives 0.
                return i + 1;
            }
        }
        return 0;
    }

    private String convertDate(String strDate, String fromFormat, String toFormat) {
        SimpleDateFormat sdf, dateFormat2;
        String selectedDate = "";
        try {
            sdf = new SimpleDateFormat(fromFormat);
            // Both sides use UTC, so the parsed instant formats back to the same calendar day.
            // With month 2 and day 5 the text reads "Feb 05" followed by the year in an English
            // locale. A parse failure prints the stack trace and returns the empty string.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateFormat2 = new SimpleDateFormat(toFormat.trim());
            dateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
            selectedDate = dateFormat2.format(sdf.parse(strDate));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return selectedDate;
    }

    private void setDateOfBirthValue() {
        String selectedDate = convertDate(mDateOfBirth, FROM_DATE_FORMAT, TO_DATE_FORMAT);
        // The text view update is posted to the UI thread, so it lands there from any caller.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDateOfBirthTextView.setText(selectedDate);
            }
        });
    }

    private void setDays() {
        Calendar calendar = Calendar.getInstance();
        // start from the first day so the month does not roll over
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.YEAR, mSelectedYear);
        calendar.set(Calendar.MONTH, mSelectedMonth - 1);
        // For example 29 for February in a leap year, 28 in other years, and 31 for January.
        int numDays = calendar.getActualMaximum(Calendar.DATE);
        mDays = new ArrayList<>();
        for (int i = 1; i <= numDays; i++) {
            mDays.add(""+ i);
        }
        String[] dayValues = new String[mDays.size()];
        String[] dayItems = mDays.toArray(dayValues);
        mDaysPickerView.refreshByNewDisplayedValues(dayItems);
        // When the selected day exceeds numDays, e.g. 31 after a switch to February, it becomes
        // the month's last day, which the refreshed picker already shows, and the date is rebuilt.
        if (mSelectedDay <= numDays) {
            mDaysPickerView.setValue(getValueFromList(mDays, mSelectedDay));
        } else {
            mSelectedDay = numDays;
            mDateOfBirth = mSelectedYear + DATE_SEPARATOR + mSelectedMonth + DATE_SEPARATOR + mSelectedDay;
        }
    }
}
