/*
 * Stand-in for ExoPlayer, which no registry serves in a version that fits the app: a plain player
 * with no decoder. prepare() opens the media source's address on a loading thread and walks the
 * states: STATE_BUFFERING, then STATE_READY once the media answers, then STATE_ENDED when the
 * playback clock reaches the media's duration (an HLS playlist's) or, where the duration is
 * unknown (a progressive file), once its stream has been read to its end while playing. A failure
 * to open or read goes to onPlayerError and STATE_IDLE. Listeners are told on the main thread; the
 * clock runs on SystemClock, only while STATE_READY with playWhenReady.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    /** getDuration() while the duration is not known. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfMedia = this::onEndOfMedia;
    private BaseMediaSource source;
    /** Counts prepare/stop/release calls, so results of an earlier load are dropped. */
    private int generation;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    /** The whole stream of a media of unknown duration has been read. */
    private boolean streamEnded;
    private boolean released;
    private long durationMs = TIME_UNSET;
    /** The position at clockStartMs; the clock runs from there while playing. */
    private long positionMs;
    private long clockStartMs;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(final BaseMediaSource mediaSource) {
        closeSource();
        source = mediaSource;
        final int loadGeneration = ++generation;
        durationMs = TIME_UNSET;
        positionMs = 0;
        streamEnded = false;
        setState(STATE_BUFFERING);
        notifyLoading(true);
        new Thread(() -> load(mediaSource, loadGeneration), "media-loader").start();
    }

    /** On the loading thread. */
    private void load(BaseMediaSource mediaSource, int loadGeneration) {
        try {
            long duration = mediaSource.open();
            onMain(loadGeneration, () -> onOpened(duration));
            if (duration == BaseMediaSource.DURATION_UNKNOWN) {
                mediaSource.readToEnd();
                onMain(loadGeneration, this::onStreamEnded);
            } else {
                onMain(loadGeneration, () -> notifyLoading(false));
            }
        } catch (IOException | RuntimeException e) {
            onMain(loadGeneration, () -> onError(e));
        }
    }

    private void onMain(int loadGeneration, Runnable action) {
        handler.post(() -> {
            if (loadGeneration == generation && !released) {
                action.run();
            }
        });
    }

    private void onOpened(long duration) {
        if (duration != BaseMediaSource.DURATION_UNKNOWN) {
            durationMs = duration;
        }
        dispatch(listener -> listener.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray()));
        setState(STATE_READY);
    }

    private void onStreamEnded() {
        notifyLoading(false);
        streamEnded = true;
        scheduleEnd();
    }

    private void onEndOfMedia() {
        if (durationMs == TIME_UNSET) {
            durationMs = getCurrentPosition();
        }
        positionMs = durationMs;
        setState(STATE_ENDED);
    }

    private void onError(Exception cause) {
        closeSource();
        notifyLoading(false);
        ExoPlaybackException error = new ExoPlaybackException(cause);
        dispatch(listener -> listener.onPlayerError(error));
        setState(STATE_IDLE);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        clockStartMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        notifyState();
        scheduleEnd();
    }

    @Override
    public void seekTo(long positionMs) {
        long target = Math.max(0, positionMs);
        if (durationMs != TIME_UNSET) {
            target = Math.min(target, durationMs);
        }
        this.positionMs = target;
        clockStartMs = SystemClock.elapsedRealtime();
        if (state == STATE_ENDED && target < durationMs) {
            setState(STATE_READY);
        } else {
            scheduleEnd();
        }
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (state == STATE_READY && playWhenReady) {
            position += SystemClock.elapsedRealtime() - clockStartMs;
        }
        return durationMs == TIME_UNSET ? position : Math.min(position, durationMs);
    }

    /** Stops loading and playing; the position stays. */
    @Override
    public void stop() {
        generation++;
        closeSource();
        if (state != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    @Override
    public void release() {
        generation++;
        closeSource();
        released = true;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    private void setState(int newState) {
        positionMs = getCurrentPosition();
        clockStartMs = SystemClock.elapsedRealtime();
        state = newState;
        notifyState();
        scheduleEnd();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        if (state != STATE_READY || !playWhenReady) {
            return;
        }
        if (durationMs != TIME_UNSET) {
            handler.postDelayed(endOfMedia, Math.max(0, durationMs - getCurrentPosition()));
        } else if (streamEnded) {
            handler.post(endOfMedia);
        }
    }

    private void closeSource() {
        final BaseMediaSource closing = source;
        source = null;
        if (closing != null) {
            // Closing a connection may touch the network, which the main thread must not.
            new Thread(closing::close, "media-close").start();
        }
    }

    private void notifyState() {
        final boolean whenReady = playWhenReady;
        final int playbackState = state;
        dispatch(listener -> listener.onPlayerStateChanged(whenReady, playbackState));
    }

    private void notifyLoading(boolean isLoading) {
        dispatch(listener -> listener.onLoadingChanged(isLoading));
    }

    /** Tells the listeners on a later turn of the main loop, so listeners added just after a call hear it. */
    private void dispatch(final Event event) {
        handler.post(() -> {
            if (!released) {
                for (EventListener listener : listeners) {
                    event.send(listener);
                }
            }
        });
    }

    private interface Event {
        void send(EventListener listener);
    }
}
