/*
 * Abstract base for the list's row holders. It holds the three row-type codes (video, bottom
 * padding, missing video) and requires each subclass to implement bind.
 */
package com.prineto.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prineto.toro.ToroAdapter;

public abstract class ExtendedViewHolder extends ToroAdapter.ViewHolder {

    public static int TYPE_VIDEO = 1;
    public static int TYPE_BOTTOM_PADDING = 2;
    public static int TYPE_VIDEO_NOT_EXISTS = 3;


    public ExtendedViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public abstract void bind(RecyclerView.Adapter adapter, Object object);
}
