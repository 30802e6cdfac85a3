package com.prineto.customviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A RecyclerView that shows an empty view instead of the options view while its adapter has no
 * data rows, reports flings to an OnScrolling listener, and can have its vertical scrolling locked.
 */
public class CustomRecyclerView extends RecyclerView {

    public interface OnScrolling {
        void onFling();
    }

    private View mOptionsView;
    private View mEmptyView;
    private OnScrolling mOnScrolling;
    private boolean mIsVerticalScrollEnabled = true;

    private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
        checkIfEmpty();
    }

    public void setOptionsView(View optionsView) {
        mOptionsView = optionsView;
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        checkIfEmpty();
    }

    public void setOnScrollingInterface(OnScrolling onScrolling) {
        mOnScrolling = onScrolling;
    }

    public void enableVerticalScroll(boolean isEnabled) {
        mIsVerticalScrollEnabled = isEnabled;
    }

    /**
     * The adapter always holds one bottom padding row, so one item or fewer means no data.
     */
    private void checkIfEmpty() {
        boolean isEmpty = getAdapter() == null || getAdapter().getItemCount() <= 1;
        if (mEmptyView != null) {
            mEmptyView.setVisibility(isEmpty ? VISIBLE : GONE);
        }
        if (mOptionsView != null) {
            mOptionsView.setVisibility(isEmpty ? GONE : VISIBLE);
        }
    }

    /**
     * With a listener, a fling only tells the listener (which moves the selection by one item);
     * returning false lets the list go idle at once, where the lists snap to the selection.
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (mOnScrolling != null && Math.abs(velocityY) >= getMinFlingVelocity()) {
            mOnScrolling.onFling();
            return false;
        }
        return super.fling(velocityX, velocityY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return mIsVerticalScrollEnabled && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return mIsVerticalScrollEnabled && super.onTouchEvent(e);
    }
}
