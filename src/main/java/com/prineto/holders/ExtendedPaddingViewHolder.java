/*
 * Holder for the list's bottom-padding row. On construction it adds a full-width blank view to the
 * row's padding frame, with a height taken from app constants. Bind and the attach/detach hooks
 * are empty, so the row never changes after it is created.
 */
package com.prineto.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.prineto.R;
import com.prineto.controllers.AppController;
import com.prineto.utils.Constants;

public class ExtendedPaddingViewHolder extends ExtendedViewHolder {


    public ExtendedPaddingViewHolder(View itemView) {
        super(itemView);

        FrameLayout bottomPaddingView = (FrameLayout) itemView.findViewById(R.id.view_bottom_padding);

        // Height is a fraction of a fixed screen height, truncated to an int below; e.g. 0.1 ×
        // 1920 gives 192 px.
        double newHeight = Constants.App.LIST_PADDING_HEIGHT_PERCENT * Constants.App.DEFAULT_SCREEN_HEIGHT;
        View padding = new View(AppController.getInstance().getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) newHeight);
        padding.setLayoutParams(lp);

        bottomPaddingView.addView(padding);
    }

    @Override
    public void bind(RecyclerView.Adapter adapter, Object object) {

    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onDetachedFromWindow() {

    }
}
