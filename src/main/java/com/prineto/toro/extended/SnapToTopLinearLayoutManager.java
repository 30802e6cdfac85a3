/*
 * Replaces the default smooth scroller with a LinearSmoothScroller that has a SNAP_TO_START
 * preference on both axes.
 */
package com.prineto.toro.extended;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * Smooth scrolls end with the target row at the top of the list.
 */
public class SnapToTopLinearLayoutManager extends LinearLayoutManager {

  public SnapToTopLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
  }

  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
    LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
      // The default preference follows the scroll direction. SNAP_TO_START aligns the row's start
      // edge whether the list moves up or down.
      @Override protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
      }

      @Override protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
      }
    };
    scroller.setTargetPosition(position);
    startSmoothScroll(scroller);
  }
}
