package com.prineto.toro.extended;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

import com.prineto.toro.ToroPlayer;
import com.prineto.toro.VideoPlayerManager;

/**
 * Ties a player to its item view. A long click pauses the player, or makes it the list's playing
 * one.
 */
public class LongClickableViewHelper implements View.OnLongClickListener {

  protected final ToroPlayer player;
  protected final View itemView;

  public LongClickableViewHelper(@NonNull ToroPlayer player, @NonNull View itemView) {
    this.player = player;
    this.itemView = itemView;
  }

  /**
   * States are numbered like ExoPlayer's: 1 idle (also after the media ended), 3 ready.
   */
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
  }

  /**
   * The adapter of the list holding the item, when it is a VideoPlayerManager.
   */
  @Nullable protected VideoPlayerManager getPlayerManager(ViewParent parent) {
    if (parent instanceof RecyclerView
        && ((RecyclerView) parent).getAdapter() instanceof VideoPlayerManager) {
      return (VideoPlayerManager) ((RecyclerView) parent).getAdapter();
    }
    return null;
  }

  @Override public boolean onLongClick(View view) {
    VideoPlayerManager manager = getPlayerManager(itemView.getParent());
    if (manager == null) {
      return false;
    }
    if (player.isPlaying()) {
      player.pause();
    } else {
      manager.pausePlayback();
      manager.setPlayer(player);
      manager.startPlayback();
    }
    return true;
  }
}
