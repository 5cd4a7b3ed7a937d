/*
 * Stand-in for ExoPlayer, which no registry serves in a version that fits the app: the tracks
 * named by EventListener.onTracksChanged. This player does not demux, so it lists none.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
