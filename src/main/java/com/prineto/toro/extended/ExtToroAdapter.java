/*
 * Extends ToroAdapter with the VideoPlayerManager role: it holds one player for its list, which
 * Toro's dispatch and long clicks set. It also remembers the RecyclerView it is attached to so it
 * can scroll it. startPlayback and pausePlayback act on the held player and do nothing while it is
 * null.
 */
package com.prineto.toro.extended;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.prineto.toro.ToroAdapter;
import com.prineto.toro.ToroPlayer;
import com.prineto.toro.VideoPlayerManager;

/**
 * An adapter that is also its list's player manager and can scroll the list it is attached to.
 */
public abstract class ExtToroAdapter<VH extends ToroAdapter.ViewHolder> extends ToroAdapter<VH>
    implements VideoPlayerManager {

  private ToroPlayer mPlayer;
  private RecyclerView mRecyclerView;

  @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    // Kept so scrollToPosition can reach the list.
    mRecyclerView = recyclerView;
  }

  @Override public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    super.onDetachedFromRecyclerView(recyclerView);
    // Cleared only when leaving the remembered list, so detaching from some other list keeps the
    // current one.
    if (mRecyclerView == recyclerView) {
      mRecyclerView = null;
    }
  }

  /**
   * Puts the row at the top of the attached list; does nothing while detached.
   */
  public void scrollToPosition(int position) {
    if (mRecyclerView == null) {
      return;
    }
    // scrollToPositionWithOffset with offset 0 puts the row's top at the list's top. The plain
    // scrollToPosition only brings the row into view.
    if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
      ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
    } else {
      mRecyclerView.scrollToPosition(position);
    }
  }

  @Nullable @Override public ToroPlayer getPlayer() {
    return mPlayer;
  }

  @Override public void setPlayer(@Nullable ToroPlayer player) {
    mPlayer = player;
  }

  @Override public void startPlayback() {
    if (mPlayer != null) {
      // With ExtVideoViewHolder, a closed player is opened without starting, and start then sets
      // the wanted flag so playback begins once prepared. An open player just starts.
      mPlayer.preparePlayer(false);
      mPlayer.start();
    }
  }

  @Override public void pausePlayback() {
    if (mPlayer != null) {
      mPlayer.pause();
    }
  }
}
