/*
 * Draws a row of dots, one per page of the pager's adapter, sized and spaced in
 * density-independent units. The current page's dot is larger and in the selected colour. setPager
 * hooks page changes to a redraw and asks for a new measure. onMeasure sizes the view from the
 * page count. onDraw reads the pager's current item each time it draws.
 */
package com.prineto.pagers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.prineto.R;

/**
 * A row of dots, one per page of the pager's adapter, with the current page's dot marked.
 */
public class ViewPagerIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpacing;
    private final int mColor;
    private final int mSelectedColor;

    private ViewPager mPager;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 4 dp and 16 dp converted to pixels: at density 2 the dot radius is 8 px and the dot
        // pitch 32 px.
        mRadius = 4 * density;
        mSpacing = 16 * density;
        mColor = ContextCompat.getColor(context, R.color.app_grey_brownish);
        mSelectedColor = ContextCompat.getColor(context, R.color.orange);
    }

    public void setPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        // The measured width depends on the page count, so a new pager needs a new layout as well
        // as a redraw.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        // With no pager or no adapter the count is 0, so the view measures to its padding alone
        // and onDraw returns at once.
        return (mPager == null || mPager.getAdapter() == null) ? 0 : mPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One pitch per dot plus padding. For example, 3 pages at density 2 ask for 96 px plus
        // padding, which resolveSize may cap to the parent's spec.
        int width = (int) (getCount() * mSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (mSpacing) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // The row is centred in the view.
        float x = (getWidth() - count * mSpacing) / 2 + mSpacing / 2;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int current = mPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == current ? mSelectedColor : mColor);
            // The current dot's radius is 1.5 times the others, 6 dp, so its 12 dp width still
            // fits inside the 16 dp content height.
            canvas.drawCircle(x + i * mSpacing, y, i == current ? mRadius * 1.5f : mRadius, mPaint);
        }
    }
}
