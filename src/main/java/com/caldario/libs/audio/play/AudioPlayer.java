package com.caldario.libs.audio.play;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The app's one audio player, over {@link MediaPlayer}. It plays a url or path ("file://..." or
 * "http://...") or a raw resource, one at a time, and tells the listener about start, progress,
 * end and errors on the main thread. {@link #stop()} ends the current audio and reports it as
 * ended, the same as a natural end; starting a new audio drops the old one without a report.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    private static final String TAG = "AudioPlayer";
    private static final int PROGRESS_INTERVAL = 200;

    /** No audio loaded. */
    private static final int IDLE = 0;
    /** Preparing, playing or paused. */
    private static final int ACTIVE = 1;

    private static AudioPlayer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private OnPlayListener listener;
    private Object tag;
    private int state = IDLE;
    private boolean prepared;
    private boolean paused;
    /** Counts plays, so callbacks of a dropped player are ignored. */
    private int generation;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared && !paused && state == ACTIVE) {
                try {
                    if (player.isPlaying() && listener != null) {
                        listener.onPlaying(player.getCurrentPosition(), player.getDuration());
                    }
                } catch (IllegalStateException e) {
                    Log.w(TAG, "progress", e);
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private AudioPlayer() {
    }

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public AudioPlayer setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
        return this;
    }

    /** Plays a url or a local path; the url is the tag. */
    public void play(String url) {
        play(url, url);
    }

    /** Plays a url or a local path, reporting with the given tag. */
    public void play(String url, Object tag) {
        MediaPlayer mp = begin(tag);
        try {
            if (url == null || url.length() == 0) {
                throw new IllegalArgumentException("no audio url");
            }
            if (url.startsWith("file://")) {
                mp.setDataSource(Uri.parse(url).getPath());
            } else {
                mp.setDataSource(url);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            fail(e);
        }
    }

    /** Plays a raw resource of the given context. */
    public void play(int rawRes, Context context, Object tag) {
        MediaPlayer mp = begin(tag);
        AssetFileDescriptor afd = null;
        try {
            afd = context.getResources().openRawResourceFd(rawRes);
            if (afd == null) {
                throw new IllegalArgumentException("raw resource " + rawRes + " cannot be opened");
            }
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mp.prepareAsync();
        } catch (Exception e) {
            fail(e);
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (Exception e) {
                    Log.w(TAG, "close", e);
                }
            }
        }
    }

    public void pause() {
        if (player != null && prepared && state == ACTIVE && !paused) {
            try {
                player.pause();
            } catch (IllegalStateException e) {
                Log.w(TAG, "pause", e);
            }
            paused = true;
            handler.removeCallbacks(progressTask);
        }
    }

    public void resume() {
        if (player != null && prepared && state == ACTIVE && paused) {
            paused = false;
            try {
                player.start();
            } catch (IllegalStateException e) {
                Log.w(TAG, "resume", e);
            }
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    public boolean isPlaying() {
        return player != null && state == ACTIVE && !paused;
    }

    public boolean isPaused() {
        return state == ACTIVE && paused;
    }

    /** Stops the current audio, if any, and reports it through {@link OnPlayListener#stop}. */
    public void stop() {
        if (state != ACTIVE) {
            return;
        }
        Object endedTag = tag;
        reset();
        if (listener != null) {
            listener.stop(endedTag);
        }
    }

    /** Frees the underlying player without reporting; the next play makes a new one. */
    public void release() {
        reset();
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                Log.w(TAG, "release", e);
            }
            player = null;
        }
    }

    private MediaPlayer begin(Object tag) {
        reset();
        if (player == null) {
            player = new MediaPlayer();
        }
        generation++;
        this.tag = tag;
        state = ACTIVE;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        return player;
    }

    private void reset() {
        handler.removeCallbacks(progressTask);
        state = IDLE;
        prepared = false;
        paused = false;
        if (player != null) {
            try {
                player.reset();
            } catch (Exception e) {
                Log.w(TAG, "reset", e);
            }
        }
    }

    /**
     * A play that could not start: reported as an error on the next main-loop turn, so that the
     * caller's play() returns first.
     */
    private void fail(final Exception e) {
        Log.w(TAG, "play failed", e);
        final int current = generation;
        final Object failedTag = tag;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current != generation || state != ACTIVE) {
                    return;
                }
                reset();
                if (listener != null) {
                    listener.onError(-1, failedTag);
                }
            }
        });
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != player || state != ACTIVE) {
            return;
        }
        prepared = true;
        if (listener != null) {
            listener.onReadPlayer(mp.getDuration(), tag);
        }
        if (state != ACTIVE || mp != player) {
            return;
        }
        mp.start();
        if (listener != null) {
            listener.onPlayStart(tag);
        }
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player || state != ACTIVE) {
            return;
        }
        Object endedTag = tag;
        if (listener != null) {
            try {
                listener.onPlaying(mp.getDuration(), mp.getDuration());
            } catch (IllegalStateException e) {
                Log.w(TAG, "completion", e);
            }
        }
        reset();
        if (listener != null) {
            listener.stop(endedTag);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != player || state != ACTIVE) {
            return true;
        }
        Object failedTag = tag;
        reset();
        if (listener != null) {
            listener.onError(what, failedTag);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mp != player || !prepared || listener == null) {
            return;
        }
        long duration = mp.getDuration();
        listener.onBuffer(tag, duration * percent / 100, duration);
    }
}
