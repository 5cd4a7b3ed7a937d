/*
 * Stand-in for ExoPlayer, which no registry serves in a version that fits the app: the playback
 * parameters named by EventListener.onPlaybackParametersChanged. This player only plays at normal
 * speed, so it never reports a change.
 */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
