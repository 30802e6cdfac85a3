/*
 * Connects a date-of-birth fragment to its layout. The constructor looks up four views by id and
 * stores them in the fragment's fields. It then finds eight clickable views and attaches listeners
 * that forward each click to a matching no-argument fragment method. The binding keeps the
 * fragment and the eight clickable views so that unbind can later detach all of them. Unbind may
 * run only once after construction, because a second call throws.
 */
package com.prineto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.R;
import com.prineto.customviews.NumberPickerView;

public class DateOfBirthFragment_ViewBinding implements Unbinder {

    /**
     * Set by the constructor and nulled by unbind; a null value is how unbind detects that the
     * bindings were already cleared.
     */
    private DateOfBirthFragment target;

    /**
     * These views are held only so unbind can remove their listeners; the picker and text views
     * live in the fragment's own fields instead.
     */
    private View closeView;
    private View moveNextView;
    private View monthsUpView;
    private View monthsDownView;
    private View daysUpView;
    private View daysDownView;
    private View yearsUpView;
    private View yearsDownView;

    /**
     * Each lookup throws if the id is missing from source or the view has the wrong type, and the
     * quoted string names the field or method in that error.
     */
    @UiThread
    public DateOfBirthFragment_ViewBinding(final DateOfBirthFragment fragment, View source) {
        this.target = fragment;

        fragment.mMonthsPickerView = Utils.findRequiredViewAsType(source, R.id.months_picker, "field 'mMonthsPickerView'", NumberPickerView.class);
        fragment.mDaysPickerView = Utils.findRequiredViewAsType(source, R.id.days_picker, "field 'mDaysPickerView'", NumberPickerView.class);
        fragment.mYearsPickerView = Utils.findRequiredViewAsType(source, R.id.years_picker, "field 'mYearsPickerView'", NumberPickerView.class);
        fragment.mDateOfBirthTextView = Utils.findRequiredViewAsType(source, R.id.date_of_birth_text_view, "field 'mDateOfBirthTextView'", TextView.class);

        closeView = Utils.findRequiredView(source, R.id.btn_close, "method 'onClose'");
        // The debouncing listener ignores clicks that arrive before its re-enable step runs on the
        // main thread, so a rapid double tap calls onClose once.
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onClose();
            }
        });

        moveNextView = Utils.findRequiredView(source, R.id.move_next_textView, "method 'onMoveNext'");
        moveNextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onMoveNext();
            }
        });

        // The clicked view passed to doClick is never used, so each fragment handler learns which
        // button fired only from which method is called.
        monthsUpView = Utils.findRequiredView(source, R.id.months_up_btn, "method 'onClickMonthsUp'");
        monthsUpView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onClickMonthsUp();
            }
        });

        monthsDownView = Utils.findRequiredView(source, R.id.months_down_btn, "method 'onClickMonthsDown'");
        monthsDownView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onClickMonthsDown();
            }
        });

        daysUpView = Utils.findRequiredView(source, R.id.days_up_btn, "method 'onClickDaysUp'");
        daysUpView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onClickDaysUp();
            }
        });

        daysDownView = Utils.findRequiredView(source, R.id.days_down_btn, "method 'onClickDaysDown'");
        daysDownView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onClickDaysDown();
            }
        });

        yearsUpView = Utils.findRequiredView(source, R.id.years_up_btn, "method 'onClickYearsUp'");
        yearsUpView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onClickYearsUp();
            }
        });

        yearsDownView = Utils.findRequiredView(source, R.id.years_down_btn, "method 'onClickYearsDown'");
        yearsDownView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onClickYearsDown();
            }
        });

    }


    @Override
    @CallSuper
    public void unbind() {
        // The fragment is copied to a local before target is nulled, so its fields can still be
        // cleared below.
        DateOfBirthFragment fragment = this.target;
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, any fragment code that touches these fields sees null, so it must not use
        // them once unbind has run.
        fragment.mMonthsPickerView = null;
        fragment.mDaysPickerView = null;
        fragment.mYearsPickerView = null;
        fragment.mDateOfBirthTextView = null;

        // Each anonymous listener captures the fragment, so removing the listeners stops the views
        // from keeping the fragment reachable.
        this.closeView.setOnClickListener(null);
        this.closeView = null;
        this.moveNextView.setOnClickListener(null);
        this.moveNextView = null;
        this.monthsUpView.setOnClickListener(null);
        this.monthsUpView = null;
        this.monthsDownView.setOnClickListener(null);
        this.monthsDownView = null;
        this.daysUpView.setOnClickListener(null);
        this.daysUpView = null;
        this.daysDownView.setOnClickListener(null);
        this.daysDownView = null;
        this.yearsUpView.setOnClickListener(null);
        this.yearsUpView = null;
        this.yearsDownView.setOnClickListener(null);
        this.yearsDownView = null;

    }
}
