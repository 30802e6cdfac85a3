/*
 * Holder for a playable video row. Bind takes a UserProfile, builds the media address from a
 * server prefix plus the profile's video path, and passes both the address and the profile to the
 * inherited video view. Playback callbacks drive a progress bar that is shown only while preparing
 * and hidden in every later state. getMediaId gives the player layer a separate key for each row.
 */
package com.prineto.holders;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prineto.R;
import com.prineto.controllers.AppController;
import com.prineto.dataproviders.UserProfile;
import com.prineto.toro.exoplayer2.ExoVideoView;
import com.prineto.toro.extended.ExtToroPlayer;
import com.prineto.toro.extended.ExtVideoViewHolder;
import com.prineto.utils.Constants;
import com.prineto.utils.Helpers;

public class ExtendedVideoViewHolder extends ExtVideoViewHolder {

    private final TextView usernameView;
    private final ProgressBar progressBar;

    /**
     * Null until the first successful bind, and getMediaId returns null while it is.
     */
    private UserProfile userProfile;

    public ExtendedVideoViewHolder(View itemView) {
        super(itemView);

        usernameView = (TextView) itemView.findViewById(R.id.contact_name);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

        Helpers.setProgressBarConfiguration(AppController.getInstance().getContext(), progressBar);
    }

    @Override
    protected ExoVideoView findVideoView(View itemView) {
        return (ExoVideoView) itemView.findViewById(R.id.item_video_view);
    }

    @Override
    public void bind(RecyclerView.Adapter adapter, Object object) {
        // Any input that is not a UserProfile, null included, throws and leaves the previous
        // profile in place.
        if (object instanceof UserProfile) {
            userProfile = (UserProfile) object;
        } else {
            throw new IllegalArgumentException("Invalid Object: " + object);
        }

        String videoUrl = Constants.App.SERVER_MEDIA_URL + userProfile.getMediaUrlVideo();

        videoView.setMedia(Uri.parse(videoUrl));
        videoView.setUserProfile(userProfile);
        usernameView.setText(userProfile.getFirstName());
    }

    @Override
    @Nullable
    public String getMediaId() {
        // The key is the media address, then '@', then the adapter position, so the same video at
        // positions 2 and 5 gives two distinct ids ending in '@2' and '@5'.
        return userProfile != null ? Constants.App.SERVER_MEDIA_URL + userProfile.getMediaUrlVideo() + "@" + getAdapterPosition() : null;
    }

    @NonNull
    @Override
    public View getPlayerView() {
        return videoView;
    }

    @Override
    public void onVideoPreparing() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVideoPrepared() {
        // The base callback runs before the bar is hidden; onPlaybackCompleted uses the same
        // order.
        super.onVideoPrepared();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPlaybackStarted() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPlaybackPaused() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPlaybackCompleted() {
        super.onPlaybackCompleted();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onPlaybackError(Exception e) {
        progressBar.setVisibility(View.GONE);
        // The bar is hidden first, and the result is whatever the base error handler returns.
        return super.onPlaybackError(e);
    }

    @Override
    public ExtToroPlayer.Target getNextTarget() {
        return ExtToroPlayer.Target.NEXT_PLAYER;
    }
}
