/*
 * Stand-in for ExoPlayer, which no registry serves in a version that fits the app: an HLS stream:
 * open() reads the playlist (following a master playlist to its first variant) and returns the
 * sum of its segment durations. Only the members the app calls.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Only the first variant is ever read, and no segment is fetched; a playlist with no #EXTINF line,
 * or one whose duration will not parse, fails open(). Real ExoPlayer loads and plays the segments,
 * switches between variants and reports loading to the event handler and listener, which this stub
 * drops.
 */
public final class HlsMediaSource extends BaseMediaSource {

    /** The handler and listener for loading events are not used: the app passes none. */
    public HlsMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory, Handler eventHandler,
            Object eventListener) {
        super(uri, dataSourceFactory);
    }

    @Override
    public long open() throws IOException {
        Uri playlistUri = uri;
        List<String> lines = readPlaylist(playlistUri);
        String variant = firstVariant(lines);
        if (variant != null) {
            playlistUri = resolve(playlistUri, variant);
            lines = readPlaylist(playlistUri);
        }
        double seconds = 0;
        int segments = 0;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                try {
                    seconds += Double.parseDouble((comma < 0 ? value : value.substring(0, comma)).trim());
                } catch (NumberFormatException e) {
                    throw new IOException("Bad segment duration in " + playlistUri + ": " + line);
                }
                segments++;
            }
        }
        if (segments == 0) {
            throw new IOException("No media segments in " + playlistUri);
        }
        return Math.round(seconds * 1000);
    }

    private List<String> readPlaylist(Uri address) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(connect(address), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
        }
        if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + address);
        }
        return lines;
    }

    /** The address after the first #EXT-X-STREAM-INF tag of a master playlist, or null. */
    private static String firstVariant(List<String> lines) {
        for (int i = 0; i < lines.size() - 1; i++) {
            if (lines.get(i).startsWith("#EXT-X-STREAM-INF")) {
                for (int j = i + 1; j < lines.size(); j++) {
                    if (!lines.get(j).startsWith("#")) {
                        return lines.get(j);
                    }
                }
            }
        }
        return null;
    }

    private static Uri resolve(Uri base, String reference) throws IOException {
        try {
            return Uri.parse(new URI(base.toString()).resolve(reference).toString());
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new IOException("Bad variant address " + reference, e);
        }
    }

    public static final class Factory {

        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory, null, null);
        }
    }
}
