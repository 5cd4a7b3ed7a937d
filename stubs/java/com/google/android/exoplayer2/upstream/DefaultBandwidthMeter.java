/*
 * Stand-in for ExoPlayer, which no registry serves in a version that fits the app: the bandwidth
 * meter the app hands to the track selection and data source. Nothing here reads an estimate.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
