/*
 * Stores three views from the playback layout in the fragment's fields: the container, the GL
 * video player view and the progress bar. unbind sets them back to null, and no listeners are
 * attached.
 */
package com.prineto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prineto.R;

import org.wysaid.view.VideoPlayerGLSurfaceView;

public class VideoPlaybackFragment_ViewBinding implements Unbinder {
  private VideoPlaybackFragment target;

  /**
   * No anonymous listener captures target here, so the parameter need not be final.
   */
  @UiThread
  public VideoPlaybackFragment_ViewBinding(VideoPlaybackFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type, so a layout mismatch
    // fails at bind time rather than later.
    target.mParentView = Utils.findRequiredViewAsType(source, R.id.video_playback_container, "field 'mParentView'", PercentRelativeLayout.class);
    target.mPlayerView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mPlayerView'", VideoPlayerGLSurfaceView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlaybackFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mParentView = null;
    target.mPlayerView = null;
    target.mProgressBar = null;
  }
}
