/*
 * Keeps one shared MediaPlayer and one current listener. play stops the previous clip, which sends
 * onStop to the old listener, then reuses the reset player and prepares the new source
 * asynchronously. While a clip plays, progress is polled every 150 ms on the main looper. stop
 * cancels that polling and resets the player, and onDestroy also releases it.
 */
package com.garmelio.base.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import unnamed.VoicePlayListener;

/** Plays one voice message at a time, telling its listener start, progress and stop. */
public final class VoicePlayer {
    private static final VoicePlayer INSTANCE = new VoicePlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private VoicePlayListener listener;
    private String fp;

    public static VoicePlayer getInstance() { return INSTANCE; }
    public boolean isPlaying() { return player != null && player.isPlaying(); }
    public void pause() { player.pause(); }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.reset();
        }
        if (listener != null) {
            listener.onStop(fp);
            // Clearing the listener means repeated stop calls report onStop only once per play.
            listener = null;
        }
    }

    /** Stops any other; plays url or file once loaded, when playNow. */
    public void play(VoicePlayListener l, String fp, String url, Context ctx, boolean playNow) {
        stop();
        if (player == null) {
            player = new MediaPlayer();
        }
        listener = l;
        this.fp = fp;
        player.setOnPreparedListener(mp -> {
            if (playNow) {
                mp.start();
                l.onStart(fp);
                tick();
            }
        });
        player.setOnCompletionListener(mp -> stop());
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException e) {
            stop();
        }
    }

    private void tick() {
        if (isPlaying()) {
            // Progress is the percent played, using integer division: 3000 ms into a 12000 ms clip
            // gives 3000*100/12000 = 25.
            listener.onProgress(fp, player.getCurrentPosition() * 100 / player.getDuration());
            handler.postDelayed(this::tick, 150);
        }
    }

    public void onDestroy() {
        stop();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
