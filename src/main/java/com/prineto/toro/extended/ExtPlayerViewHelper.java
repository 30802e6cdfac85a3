/*
 * Extends the long-click helper: it makes itself the item view's long-click listener and, after
 * the base handling of each player state change, restarts playback through the parent's player
 * manager when the player went idle without play requested and names itself as its next target.
 */
package com.prineto.toro.extended;

import android.support.annotation.NonNull;
import android.view.View;

import com.prineto.toro.VideoPlayerManager;
import com.prineto.toro.exoplayer2.ExoVideoView;

public class ExtPlayerViewHelper extends LongClickableViewHelper {

  public ExtPlayerViewHelper(@NonNull ExtToroPlayer player, @NonNull View itemView) {
    super(player, itemView);
    itemView.setOnLongClickListener(this);
  }

  @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    super.onPlayerStateChanged(playWhenReady, playbackState);

    ExtToroPlayer extPlayer = (ExtToroPlayer) player;
    ExtToroPlayer.Target playNext = extPlayer.getNextTarget();
    VideoPlayerManager playerManager = super.getPlayerManager(itemView.getParent());

    if (playbackState == ExoVideoView.STATE_IDLE && !playWhenReady) {
      switch (playNext) {
        case THIS_PLAYER:
          if (playerManager != null) {
            playerManager.startPlayback();
          }
          break;
        default:
          break;
      }
    }
  }
}
