package com.prineto.utils;

import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;

import com.prineto.controllers.AppController;

/**
 * Loops the phone's ring tone while a call rings.
 */
public class AudioPlayer {

    private Ringtone mRingtone;

    public void playRingtone() {
        if (mRingtone == null) {
            mRingtone = RingtoneManager.getRingtone(AppController.getInstance().getApplicationContext(),
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        }
        if (mRingtone != null && !mRingtone.isPlaying()) {
            mRingtone.setStreamType(AudioManager.STREAM_RING);
            mRingtone.setLooping(true);
            mRingtone.play();
        }
    }

    public void stopRingtone() {
        if (mRingtone != null) {
            mRingtone.stop();
            mRingtone = null;
        }
    }
}
