/*
 * Stand-in for ExoPlayer, which no registry serves in a version that fits the app: a media source:
 * the address of the media and how to open it. The player calls open() and readToEnd() on its
 * loading thread and close() to stop them.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

public abstract class BaseMediaSource {

    /** Returned by open() when the media's end is known only once its stream has been read. */
    public static final long DURATION_UNKNOWN = -1;

    protected final Uri uri;
    private final DefaultDataSourceFactory dataSourceFactory;
    private volatile URLConnection connection;
    private volatile boolean closed;

    protected BaseMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** Opens the media and returns its duration in milliseconds, or DURATION_UNKNOWN. */
    public abstract long open() throws IOException;

    /** Reads the rest of the media; returns at its end. Only called after open() gave DURATION_UNKNOWN. */
    public void readToEnd() throws IOException {
    }

    /** Stops loading: a blocked open() or readToEnd() fails. */
    public void close() {
        closed = true;
        URLConnection current = connection;
        if (current instanceof HttpURLConnection) {
            ((HttpURLConnection) current).disconnect();
        }
    }

    protected InputStream connect(Uri address) throws IOException {
        if (closed) {
            throw new IOException("Closed");
        }
        connection = dataSourceFactory.open(address);
        if (closed) {
            close();
            throw new IOException("Closed");
        }
        return connection.getInputStream();
    }
}
