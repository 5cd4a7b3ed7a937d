/*
 * Stand-in for ExoPlayer, which no registry serves in a version that fits the app: a progressive
 * media file: open() reads its first byte, readToEnd() the rest. Only the members the app calls.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;
import java.io.InputStream;

public final class ExtractorMediaSource extends BaseMediaSource {

    private InputStream stream;

    /** The handler and listener for loading events are not used: the app passes none. */
    public ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory,
            DefaultExtractorsFactory extractorsFactory, Handler eventHandler, Object eventListener) {
        super(uri, dataSourceFactory);
    }

    @Override
    public long open() throws IOException {
        stream = connect(uri);
        if (stream.read() < 0) {
            stream.close();
            throw new IOException("No media data at " + uri);
        }
        return DURATION_UNKNOWN;
    }

    @Override
    public void readToEnd() throws IOException {
        byte[] buffer = new byte[16 * 1024];
        try {
            while (stream.read(buffer) >= 0) {
                // The bytes are only counted off; there is no decoder here.
            }
        } finally {
            stream.close();
        }
    }

    public static final class Factory {

        private final DefaultDataSourceFactory dataSourceFactory;
        private DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setExtractorsFactory(DefaultExtractorsFactory extractorsFactory) {
            this.extractorsFactory = extractorsFactory;
            return this;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
        }
    }
}
