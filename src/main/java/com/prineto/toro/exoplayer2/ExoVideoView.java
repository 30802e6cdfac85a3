/*
 * Hosts a TextureView and a MediaPlayer that exists only between openMedia and release.
 * preparePlayer or start creates it, and stop, fail or a new media drop it. Two flags carry its
 * state: mPlayWhenReady holds whether playback is wanted, and mPrepared says whether the player
 * can take start and pause calls. The drawing surface and the player can appear in either order,
 * and whichever comes second joins them. Each step is reported to the ToroPlayer given to
 * setPlayer.
 */
package com.prineto.toro.exoplayer2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.prineto.controllers.AppController;
import com.prineto.controllers.CacheController;
import com.prineto.dataproviders.UserProfile;
import com.prineto.toro.ToroPlayer;

/**
 * Plays one user's video with the platform MediaPlayer on a TextureView and reports each step to
 * its ToroPlayer. The media goes through the video cache, keyed by the user's id.
 */
public class ExoVideoView extends FrameLayout implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, TextureView.SurfaceTextureListener {

  /**
   * The state numbers ExtVideoViewHolder passes to ExtPlayerViewHelper.onPlayerStateChanged.
   */
  public static final int STATE_IDLE = 1;
  public static final int STATE_READY = 3;

  private Uri mUri;
  private UserProfile mUserProfile;
  private ToroPlayer mPlayer;
  private MediaPlayer mMediaPlayer;
  private Surface mSurface;
  /**
   * True only from onPrepared until release. MediaPlayer accepts start and pause only once
   * prepared, so start and pause check it.
   */
  private boolean mPrepared;
  /**
   * The wanted state. onPrepared starts the player when this is set, and isPlaying reports it.
   */
  private boolean mPlayWhenReady;

  public ExoVideoView(Context context) {
    this(context, null);
  }

  public ExoVideoView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ExoVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    TextureView textureView = new TextureView(context);
    textureView.setSurfaceTextureListener(this);
    addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  /**
   * A new media releases the player of the old one.
   */
  public void setMedia(Uri uri) {
    // Null-safe comparison: setting the same uri again does nothing, so rebinding a row to its own
    // media keeps it playing.
    if (uri == null ? mUri != null : !uri.equals(mUri)) {
      // The old media's player is released before the new uri is stored, so the next openMedia
      // opens the new one.
      stop();
      mUri = uri;
    }
  }

  @Nullable public Uri getMedia() {
    return mUri;
  }

  public void setUserProfile(UserProfile userProfile) {
    mUserProfile = userProfile;
  }

  public void setPlayer(ToroPlayer player) {
    mPlayer = player;
  }

  /**
   * Without a player this opens the media and remembers whether to start. With one, it starts only
   * when asked, so preparePlayer(false) on an open player changes nothing.
   */
  public void preparePlayer(boolean playWhenReady) {
    if (mMediaPlayer == null) {
      mPlayWhenReady = playWhenReady;
      openMedia();
    } else if (playWhenReady) {
      start();
    }
  }

  public void start() {
    // Set first, so a start that arrives while the media is still preparing is carried out by
    // onPrepared.
    mPlayWhenReady = true;
    if (mMediaPlayer == null) {
      openMedia();
    } else if (mPrepared && !mMediaPlayer.isPlaying()) {
      mMediaPlayer.start();
      if (mPlayer != null) mPlayer.onPlaybackStarted();
    }
  }

  public void pause() {
    // Cleared even while preparing, so onPrepared will not start playback.
    mPlayWhenReady = false;
    if (mMediaPlayer == null) {
      return;
    }
    if (mPrepared && mMediaPlayer.isPlaying()) {
      mMediaPlayer.pause();
    }
    if (mPlayer != null) mPlayer.onPlaybackPaused();
  }

  public void stop() {
    mPlayWhenReady = false;
    if (mMediaPlayer != null) {
      release();
      if (mPlayer != null) mPlayer.onPlaybackPaused();
    }
  }

  /**
   * True while playing, and while preparing with a start requested.
   */
  public boolean isPlaying() {
    // Example: start during preparation gives true before any frame plays. After onCompletion it
    // gives false while the player is still allocated.
    return mMediaPlayer != null && mPlayWhenReady;
  }

  private void openMedia() {
    // With no uri no player is created, so isPlaying stays false.
    if (mUri == null) {
      return;
    }
    String url = mUri.toString();
    if (mUserProfile != null) {
      AppController.getInstance().setMediaForCache((int) mUserProfile.getUserID(), url,
          mUserProfile.getUpdatedOnDateTime());
    }
    // A fresh MediaPlayer for each opening. release discards the previous one.
    mMediaPlayer = new MediaPlayer();
    mPrepared = false;
    mMediaPlayer.setOnPreparedListener(this);
    mMediaPlayer.setOnCompletionListener(this);
    mMediaPlayer.setOnErrorListener(this);
    // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface later.
    if (mSurface != null) {
      mMediaPlayer.setSurface(mSurface);
    }
    if (mPlayer != null) mPlayer.onVideoPreparing();
    try {
      // The player reads the media through the cache's proxy address. Failures from setDataSource
      // or prepareAsync go to fail, which frees the player.
      mMediaPlayer.setDataSource(CacheController.getInstance().getProxyUri(url));
      mMediaPlayer.prepareAsync();
    } catch (Exception e) {
      fail(e);
    }
  }

  private void release() {
    // Callers check mMediaPlayer for null first.
    mMediaPlayer.release();
    mMediaPlayer = null;
    mPrepared = false;
  }

  private void fail(Exception e) {
    mPlayWhenReady = false;
    if (mMediaPlayer != null) {
      release();
    }
    // The return value of onPlaybackError is not used here.
    if (mPlayer != null) mPlayer.onPlaybackError(e);
  }

  @Override public void onPrepared(MediaPlayer mp) {
    mPrepared = true;
    if (mPlayer != null) mPlayer.onVideoPrepared();
    // Playback starts only if it is still wanted and mp is the current player, not one released
    // since it began preparing.
    if (mPlayWhenReady && mMediaPlayer == mp) {
      mp.start();
      if (mPlayer != null) mPlayer.onPlaybackStarted();
    }
  }

  @Override public void onCompletion(MediaPlayer mp) {
    // Cleared so isPlaying turns false. A later start then calls mp.start again, which MediaPlayer
    // plays from the beginning after completion.
    mPlayWhenReady = false;
    if (mPlayer != null) mPlayer.onPlaybackCompleted();
  }

  @Override public boolean onError(MediaPlayer mp, int what, int extra) {
    fail(new RuntimeException("MediaPlayer error " + what + ", " + extra + ": " + mUri));
    // Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
    return true;
  }

  @Override public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
    mSurface = new Surface(surfaceTexture);
    if (mMediaPlayer != null) {
      mMediaPlayer.setSurface(mSurface);
    }
  }

  @Override public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
  }

  @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
    if (mMediaPlayer != null) {
      // The player is detached from the surface before the surface is released.
      mMediaPlayer.setSurface(null);
    }
    mSurface.release();
    mSurface = null;
    // True lets the TextureView release its SurfaceTexture itself.
    return true;
  }

  @Override public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
  }
}
