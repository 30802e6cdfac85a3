package com.prineto.toro;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * A list item that can play one video. The playback callbacks are reported by its video view.
 */
public interface ToroPlayer {

  /**
   * Opens the media if needed; playWhenReady starts it as soon as it is prepared.
   */
  void preparePlayer(boolean playWhenReady);

  void start();

  void pause();

  /**
   * Stops and releases the media player; the next start prepares it again.
   */
  void stop();

  /**
   * True while playing, or while preparing with a start requested.
   */
  boolean isPlaying();

  boolean wantsToPlay();

  /**
   * Lower orders win when two players are equally visible.
   */
  int getPlayOrder();

  @NonNull View getPlayerView();

  @Nullable String getMediaId();

  void onVideoPreparing();

  void onVideoPrepared();

  void onPlaybackStarted();

  void onPlaybackPaused();

  void onPlaybackCompleted();

  /**
   * @return true when the error was handled.
   */
  boolean onPlaybackError(Exception e);
}
