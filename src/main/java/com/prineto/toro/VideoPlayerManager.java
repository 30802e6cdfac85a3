package com.prineto.toro;

import android.support.annotation.Nullable;

/**
 * Keeps the one player of a list that may play.
 */
public interface VideoPlayerManager {

  @Nullable ToroPlayer getPlayer();

  void setPlayer(@Nullable ToroPlayer player);

  void startPlayback();

  void pausePlayback();
}
