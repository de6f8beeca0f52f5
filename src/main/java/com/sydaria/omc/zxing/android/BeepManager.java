/*
 * Keeps a ToneGenerator between prepare and close. playBeep uses it when present and otherwise
 * vibrates, so calling playBeep before prepare, after close, or in a non-normal ringer mode always
 * vibrates. All three methods are synchronized on the instance because they share the tone field.
 */
package com.sydaria.omc.zxing.android;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/** Signals a successful scan: a short beep, or a vibration when the phone is silent. */
public final class BeepManager {

    private final Activity activity;
    private ToneGenerator tone;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    public synchronized void prepare() {
        // Releases any earlier generator first, so repeated prepare calls do not leak one.
        close();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            try {
                // Volume 80 on ToneGenerator's 0–100 scale; the constructor can throw when it
                // cannot get a tone resource, which leaves tone null and selects the vibration
                // fallback.
                tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            } catch (RuntimeException e) {
                tone = null;
            }
        }
    }

    public synchronized void playBeep() {
        if (tone != null) {
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        } else {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200);
            }
        }
    }

    public synchronized void close() {
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }
}
