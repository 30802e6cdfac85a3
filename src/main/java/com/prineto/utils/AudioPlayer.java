package com.prineto.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.prineto.controllers.AppController;

/**
 * Loops the phone's ring tone while a call rings.
 */
public class AudioPlayer {

    private MediaPlayer mPlayer;

    public void playRingtone() {
        if (mPlayer != null) {
            return;
        }
        // MediaPlayer loops on every API level; Ringtone.setLooping only exists from API 28.
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(AppController.getInstance().getApplicationContext(),
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            mPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mPlayer.setLooping(true);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            stopRingtone();
        }
    }

    public void stopRingtone() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException ignored) {
                // Not started: there is nothing to stop.
            }
            mPlayer.release();
            mPlayer = null;
        }
    }
}
