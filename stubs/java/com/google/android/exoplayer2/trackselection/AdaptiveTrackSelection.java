/*
 * Stand-in for ExoPlayer, which no registry serves in a version that fits the app: adaptive track
 * selection. This player opens the one stream it is given, so there is nothing to choose.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory {
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
