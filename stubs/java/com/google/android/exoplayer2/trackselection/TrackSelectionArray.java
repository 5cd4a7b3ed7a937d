/*
 * Stand-in for ExoPlayer, which no registry serves in a version that fits the app: the track
 * selections named by EventListener.onTracksChanged. This player does not demux, so it lists none.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
