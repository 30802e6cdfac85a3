package com.prineto.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prineto.R;

/**
 * Shows a list of displayed values with the selected one in the middle and its neighbours above
 * and below. Values run from 0 (getMinValue) to the last index of the displayed values.
 */
public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private static final int SHOWN_COUNT = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] mDisplayedValues = new String[0];
    private int mValue = 0;
    private float mLastTouchY;
    private OnValueChangeListener mOnValueChangeListener;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(ContextCompat.getColor(context, R.color.text_color));
    }

    public void setContentTextTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
        invalidate();
    }

    /**
     * Replaces the values; the current value is kept when still in range, else set to the last.
     */
    public void refreshByNewDisplayedValues(String[] displayedValues) {
        mDisplayedValues = displayedValues;
        mValue = Math.max(0, Math.min(mValue, getMaxValue()));
        invalidate();
    }

    public String[] getDisplayedValues() {
        return mDisplayedValues;
    }

    public int getMinValue() {
        return 0;
    }

    public int getMaxValue() {
        return mDisplayedValues.length - 1;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Set from code, so the listener is not told.
     */
    public void setValue(int value) {
        mValue = Math.max(getMinValue(), Math.min(value, getMaxValue()));
        invalidate();
    }

    /**
     * Moves from fromValue to toValue (kept in range) and tells the listener when the value changed.
     */
    public void smoothScrollToValue(int fromValue, int toValue) {
        int oldValue = mValue;
        setValue(toValue);
        if (mValue != oldValue && mOnValueChangeListener != null) {
            mOnValueChangeListener.onValueChange(this, oldValue, mValue);
        }
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rowHeight = getHeight() / (float) SHOWN_COUNT;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastTouchY = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && rowHeight > 0) {
            // Each row height dragged up moves to the next value; dragging down goes back.
            int steps = (int) ((mLastTouchY - event.getY()) / rowHeight);
            if (steps != 0) {
                mLastTouchY -= steps * rowHeight;
                smoothScrollToValue(mValue, mValue + steps);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowHeight = getHeight() / (float) SHOWN_COUNT;
        mPaint.setTextSize(rowHeight * 0.6f);
        float baseline = rowHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
        for (int row = 0; row < SHOWN_COUNT; row++) {
            int index = mValue + row - SHOWN_COUNT / 2;
            if (index < 0 || index >= mDisplayedValues.length) {
                continue;
            }
            // The neighbours are drawn faded.
            mPaint.setAlpha(row == SHOWN_COUNT / 2 ? 255 : 90);
            canvas.drawText(mDisplayedValues[index], getWidth() / 2f, row * rowHeight + baseline, mPaint);
        }
    }
}
