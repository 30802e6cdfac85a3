/*
 * Keeps one process-wide registry of lists and picks the player to run in each. register adds a
 * scroll listener per RecyclerView. When a list comes to rest, or is moved while idle, the
 * listener's dispatch measures how much of each willing ToroPlayer holder is on screen, pauses the
 * rest and starts the winner. It starts the winner through the adapter when the adapter is a
 * VideoPlayerManager, and directly otherwise. init, attach and detach tie this to activities:
 * after init, an attached activity's pause pauses its lists, and detach unregisters them.
 */
package com.prineto.toro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches registered lists and lets one player per list play: the most visible one, the one
 * nearest the top among equally visible ones. The others are paused.
 */
public final class Toro {

  /**
   * Created on the first getInstance call; every static method below works on this one instance.
   */
  private static Toro sInstance;

  /**
   * Scroll listeners of the registered lists, keyed by the RecyclerView's hashCode.
   */
  public final SparseArray<ToroScrollListener> mListeners = new SparseArray<>();

  /**
   * Activities passed to attach. init's pause callback acts only for these, and attach keeps each
   * one listed once.
   */
  private final List<Activity> mHosts = new ArrayList<>();

  public static Toro getInstance() {
    if (sInstance == null) {
      sInstance = new Toro();
    }
    return sInstance;
  }

  /**
   * Pauses the players of an attached activity's lists when that activity pauses.
   */
  public static void init(@NonNull Application application) {
    final Toro toro = getInstance();
    // Each call to init registers one more callback with the application.
    application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      @Override public void onActivityPaused(Activity activity) {
        if (toro.mHosts.contains(activity)) {
          for (int i = 0; i < toro.mListeners.size(); i++) {
            ToroScrollListener listener = toro.mListeners.valueAt(i);
            // Lists are matched to the paused activity by unwrapping their view's context,
            // compared by identity.
            if (hostOf(listener.mView) == activity) {
              // The list stays registered, so its next idle scroll or a new register with playNow
              // can pick a player again.
              listener.pauseAll(null);
            }
          }
        }
      }

      // The other lifecycle events need no action.
      @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

      @Override public void onActivityStarted(Activity activity) { }

      @Override public void onActivityResumed(Activity activity) { }

      @Override public void onActivityStopped(Activity activity) { }

      @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

      @Override public void onActivityDestroyed(Activity activity) { }
    });
  }

  public static void attach(@NonNull Activity activity) {
    if (!getInstance().mHosts.contains(activity)) {
      getInstance().mHosts.add(activity);
    }
  }

  /**
   * Stops and unregisters every list the activity still holds.
   */
  public static void detach(@NonNull Activity activity) {
    Toro toro = getInstance();
    // Removed first, so a later pause of this activity no longer reaches its lists.
    toro.mHosts.remove(activity);
    // Walks backwards because unregister removes entries from the SparseArray. Removing index i
    // shifts only the entries above it, which have already been visited.
    for (int i = toro.mListeners.size() - 1; i >= 0; i--) {
      RecyclerView view = toro.mListeners.valueAt(i).mView;
      if (hostOf(view) == activity) {
        unregister(view);
      }
    }
  }

  /**
   * Registering again keeps the existing listener. playNow picks and starts a player once the
   * list is laid out.
   */
  public static void register(@NonNull RecyclerView view, boolean playNow) {
    Toro toro = getInstance();
    // Lists are keyed by view.hashCode(), so registering the same view again finds its listener
    // and does not add a second one.
    ToroScrollListener listener = toro.mListeners.get(view.hashCode());
    if (listener == null) {
      listener = new ToroScrollListener(view);
      view.addOnScrollListener(listener);
      toro.mListeners.put(view.hashCode(), listener);
    }
    if (playNow) {
      final ToroScrollListener target = listener;
      // Posted so the choice runs after the pending layout, when the rows have positions.
      view.post(new Runnable() {
        @Override public void run() {
          // Skips the dispatch if the list was unregistered, or given a new listener, before the
          // post ran.
          if (getInstance().mListeners.get(target.mView.hashCode()) == target) {
            target.dispatch();
          }
        }
      });
    }
  }

  public static void unregister(@NonNull RecyclerView view) {
    Toro toro = getInstance();
    ToroScrollListener listener = toro.mListeners.get(view.hashCode());
    if (listener != null) {
      view.removeOnScrollListener(listener);
      toro.mListeners.remove(view.hashCode());
      // After the listener is gone, nothing else pauses these rows, so they are paused here.
      listener.pauseAll(null);
      // Clears the manager's player so it no longer holds a row of a list Toro has let go.
      if (view.getAdapter() instanceof VideoPlayerManager) {
        ((VideoPlayerManager) view.getAdapter()).setPlayer(null);
      }
    }
  }

  /**
   * Unwraps ContextWrapper layers until it reaches an Activity. When none is found it returns the
   * innermost context, which never equals an activity passed to the callers.
   */
  private static Context hostOf(View view) {
    Context context = view.getContext();
    while (!(context instanceof Activity) && context instanceof ContextWrapper) {
      context = ((ContextWrapper) context).getBaseContext();
    }
    return context;
  }

  /**
   * Picks the player once a scroll settles, or after each scroll made while idle (scrollBy,
   * scrollToPosition, a layout that changed the visible rows).
   */
  public static class ToroScrollListener extends RecyclerView.OnScrollListener {

    final RecyclerView mView;
    /**
     * A scratch rectangle reused by visibleOffset on each call.
     */
    private final Rect mRect = new Rect();

    ToroScrollListener(RecyclerView view) {
      mView = view;
    }

    @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      if (newState == RecyclerView.SCROLL_STATE_IDLE) {
        dispatch();
      }
    }

    @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      // A scroll callback while idle comes from a programmatic scroll or a layout change. During a
      // drag or fling the choice waits for onScrollStateChanged to report idle.
      if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
        dispatch();
      }
    }

    void dispatch() {
      ToroPlayer best = null;
      // Starting at 0 means a player needs some part on screen to win. In the tie branch offset >
      // 0 equals bestOffset, so best is already set when getPlayOrder is read on it.
      float bestOffset = 0;
      for (int i = 0; i < mView.getChildCount(); i++) {
        RecyclerView.ViewHolder holder = mView.getChildViewHolder(mView.getChildAt(i));
        if (!(holder instanceof ToroPlayer) || !((ToroPlayer) holder).wantsToPlay()) {
          continue;
        }
        ToroPlayer player = (ToroPlayer) holder;
        float offset = visibleOffset(player.getPlayerView());
        // Example: A fully visible with order 3, B fully visible with order 1, and C 0.6 visible.
        // A wins first, B replaces it on the tie, and C loses on offset, so B plays.
        if (offset > bestOffset || (offset > 0 && offset == bestOffset
            && player.getPlayOrder() < best.getPlayOrder())) {
          best = player;
          bestOffset = offset;
        }
      }

      // With best null this pauses every visible playing row.
      pauseAll(best);
      if (mView.getAdapter() instanceof VideoPlayerManager) {
        VideoPlayerManager manager = (VideoPlayerManager) mView.getAdapter();
        // Set even when best is null, so the manager forgets a row that is no longer eligible.
        manager.setPlayer(best);
        // A player already running is left alone, so repeated dispatches do not restart it.
        if (best != null && !best.isPlaying()) {
          manager.startPlayback();
        }
      } else if (best != null && !best.isPlaying()) {
        best.preparePlayer(false);
        best.start();
      }
    }

    void pauseAll(ToroPlayer except) {
      // Only rows currently laid out as children are visited, and of those only the ones playing
      // are paused.
      for (int i = 0; i < mView.getChildCount(); i++) {
        RecyclerView.ViewHolder holder = mView.getChildViewHolder(mView.getChildAt(i));
        if (holder instanceof ToroPlayer && holder != except && ((ToroPlayer) holder).isPlaying()) {
          ((ToroPlayer) holder).pause();
        }
      }
    }

    /**
     * Share of the view's height that lies inside the list, 0 to 1.
     */
    private float visibleOffset(View view) {
      // A zero height would divide by zero, and a view without a parent has no place in the list.
      if (view.getHeight() <= 0 || view.getParent() == null) {
        return 0;
      }
      mRect.set(0, 0, view.getWidth(), view.getHeight());
      // Maps the view's own bounds into the list's coordinates through each ancestor in between.
      mView.offsetDescendantRectToMyCoords(view, mRect);
      // Clips to the list's vertical bounds only. Example: a 400 px view whose top is at -100 in a
      // 1000 px list gives min(300, 1000) - max(-100, 0) = 300, so the result is 0.75.
      int visible = Math.min(mRect.bottom, mView.getHeight()) - Math.max(mRect.top, 0);
      return visible <= 0 ? 0 : (float) visible / view.getHeight();
    }
  }
}
