/*
 * Forwards RecyclerView's bind and window attach and detach events to abstract holder methods.
 * Subclasses supply the items and the holder behaviour.
 */
package com.prineto.toro;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Binds each holder to getItem(position) and forwards window attach/detach to it.
 */
public abstract class ToroAdapter<VH extends ToroAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

  @Nullable protected abstract Object getItem(int position);

  @Override public void onBindViewHolder(VH holder, int position) {
    // getItem may return null, so every holder's bind must accept a null item.
    holder.bind(this, getItem(position));
  }

  @Override public void onViewAttachedToWindow(VH holder) {
    super.onViewAttachedToWindow(holder);
    // The base class's handling runs before the holder's.
    holder.onAttachedToWindow();
  }

  @Override public void onViewDetachedFromWindow(VH holder) {
    super.onViewDetachedFromWindow(holder);
    holder.onDetachedFromWindow();
  }

  public abstract static class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
      super(itemView);
    }

    public abstract void bind(RecyclerView.Adapter adapter, @Nullable Object object);

    public abstract void onAttachedToWindow();

    public abstract void onDetachedFromWindow();
  }
}
