/*
 * Stand-in for ExoPlayer, which no registry serves in a version that fits the app: the track
 * selector. This player opens the one stream it is given, so there is nothing to choose.
 */
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
