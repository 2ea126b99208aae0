// Stand-in for ZXing's Android-app BeepManager (part of the ZXing barcode-scanner app, not of
// zxing core on Maven Central). Only the members DecoderPresenter calls: a short system click sound
// and vibration when a code has been read.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

public class BeepManager {

    private static final long VIBRATE_DURATION = 200L;

    private Context context;

    public BeepManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (context == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    public synchronized void close() {
        context = null;
    }
}
