/*
 * Stand-in for ExoPlayer, which no registry serves in a version that fits the app: the container
 * formats of progressive media. This player does not demux, so it carries nothing.
 */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
