/*
 * A RecyclerView holder that passes each playback command to the ExoVideoView its subclass finds,
 * and registers itself as that view's ToroPlayer. The view's callbacks therefore arrive here.
 * Preparation and completion become state changes on an ExtPlayerViewHelper made for the item
 * view. The row offers to play only while its view has media, and it gives up its player when it
 * leaves the window.
 */
package com.prineto.toro.extended;

import android.util.Log;
import android.view.View;

import com.prineto.toro.ToroAdapter;
import com.prineto.toro.exoplayer2.ExoVideoView;
import com.prineto.utils.Helpers;

/**
 * A list row whose player is its ExoVideoView. State changes go to an ExtPlayerViewHelper.
 */
public abstract class ExtVideoViewHolder extends ToroAdapter.ViewHolder implements ExtToroPlayer {

  private static final String TAG = "ExtVideoViewHolder";

  protected final ExoVideoView videoView;
  protected final ExtPlayerViewHelper helper;

  public ExtVideoViewHolder(View itemView) {
    super(itemView);
    // Called from the constructor, before any subclass field has been set, so findVideoView must
    // use only itemView.
    videoView = findVideoView(itemView);
    // From here on the view's playback callbacks come to this holder.
    videoView.setPlayer(this);
    helper = new ExtPlayerViewHelper(this, itemView);
  }

  protected abstract ExoVideoView findVideoView(View itemView);

  @Override public void preparePlayer(boolean playWhenReady) {
    videoView.preparePlayer(playWhenReady);
  }

  @Override public void start() {
    videoView.start();
  }

  @Override public void pause() {
    videoView.pause();
  }

  @Override public void stop() {
    videoView.stop();
  }

  @Override public boolean isPlaying() {
    return videoView.isPlaying();
  }

  @Override public boolean wantsToPlay() {
    // Without media the row is skipped by Toro's dispatch.
    return videoView.getMedia() != null;
  }

  @Override public int getPlayOrder() {
    // Ties in visibility go to the row with the lower adapter position.
    return getAdapterPosition();
  }

  @Override public void onAttachedToWindow() {
  }

  /**
   * A row leaving the screen gives up its media player.
   */
  @Override public void onDetachedFromWindow() {
    // stop releases the MediaPlayer, and a later start on this row opens the media again.
    videoView.stop();
  }

  @Override public void onVideoPrepared() {
    // Reports ready along with whether playback is still wanted.
    helper.onPlayerStateChanged(videoView.isPlaying(), ExoVideoView.STATE_READY);
  }

  @Override public void onPlaybackCompleted() {
    helper.onPlayerStateChanged(false, ExoVideoView.STATE_IDLE);
  }

  @Override public boolean onPlaybackError(Exception e) {
    Helpers.log(Log.ERROR, TAG, "[onPlaybackError] > " + getMediaId() + " " + e);
    // The error is logged and counted as handled. ExoVideoView has already released the player.
    return true;
  }
}
