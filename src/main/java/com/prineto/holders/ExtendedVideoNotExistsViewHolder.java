/*
 * Holder for the row shown when a user has no video. The constructor pads the row's layout with
 * the same constant-based blank view the padding holder uses and caches the name and message text
 * views. Bind fills in the name from a UserProfile and makes the message switch pages when tapped.
 * The attach and detach hooks are empty.
 */
package com.prineto.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prineto.R;
import com.prineto.controllers.AppController;
import com.prineto.dataproviders.UserProfile;
import com.prineto.enums.PagerTitle;
import com.prineto.utils.Constants;

public class ExtendedVideoNotExistsViewHolder extends ExtendedViewHolder {

    private final TextView usernameView;
    private final TextView videoNotExistsView;

    private UserProfile userProfile;

    public ExtendedVideoNotExistsViewHolder(View itemView) {
        super(itemView);

        RelativeLayout rlVideoNotExists = (RelativeLayout) itemView.findViewById(R.id.item_video_not_exists_view);

        double newHeight = Constants.App.LIST_PADDING_HEIGHT_PERCENT * Constants.App.DEFAULT_SCREEN_HEIGHT;
        View padding = new View(AppController.getInstance().getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) newHeight);
        padding.setLayoutParams(lp);

        rlVideoNotExists.addView(padding);

        usernameView = (TextView) itemView.findViewById(R.id.contact_name);
        videoNotExistsView = (TextView) itemView.findViewById(R.id.not_exists_video_text_view);
    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onDetachedFromWindow() {

    }

    @Override
    public void bind(RecyclerView.Adapter adapter, Object object) {
        // Only a UserProfile is accepted; any other input, null included, throws before any view
        // is touched.
        if (object instanceof UserProfile) {
            userProfile = (UserProfile) object;

            usernameView.setText(userProfile.getFirstName());
            videoNotExistsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A tap moves the pager to the admirers page, blocks the calling thread for
                    // 100 ms, then moves it to the profile page, always in that order.
                    AppController.getInstance().getViewPager().setCurrentItem(PagerTitle.ADMIRERS.getValue());
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    AppController.getInstance().getViewPager().setCurrentItem(PagerTitle.PROFILE.getValue());

                }
            });
        } else {
            throw new IllegalArgumentException("Invalid Object: " + object);
        }
    }
}
