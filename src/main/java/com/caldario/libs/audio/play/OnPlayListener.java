package com.caldario.libs.audio.play;

/**
 * Callbacks of {@link AudioPlayer}, all on the main thread. The tag is the one given to play (the
 * url itself when none was given).
 */
public interface OnPlayListener {

    /** Playback of the tagged audio has begun. */
    void onPlayStart(Object tag);

    /** The audio is prepared; duration is its length in milliseconds. */
    void onReadPlayer(long duration, Object tag);

    /** Progress while playing, in milliseconds: current position and total duration. */
    void onPlaying(long position, long duration);

    /** Buffering of a network stream: buffered and total, in milliseconds. */
    void onBuffer(Object tag, long buffered, long duration);

    /** The audio could not be played; what is the player's error code. */
    void onError(int what, Object tag);

    /** The audio has ended: played to the end, or stopped through {@link AudioPlayer#stop()}. */
    void stop(Object tag);
}
