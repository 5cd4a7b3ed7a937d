/*
 * Stand-in for ExoPlayer, which no registry serves in a version that fits the app: the error
 * reported to EventListener.onPlayerError when the media cannot be opened or read.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
