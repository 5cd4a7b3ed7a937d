/*
 * Stand-in for android-networking, which no registry serves: a file download. startDownload()
 * fetches the url with OkHttp on a background thread into dirPath/fileName (through a ".part" file,
 * renamed when complete, so a failed or cancelled download leaves no file under the name) and
 * tells the listeners on the main thread. Only the members the app calls.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ANRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Set<ANRequest> RUNNING = Collections.synchronizedSet(new HashSet<ANRequest>());

    private final String url;
    private final File file;
    private final Object tag;
    private final Priority priority;
    private final Handler main = new Handler(Looper.getMainLooper());
    private DownloadProgressListener progressListener;
    private volatile Call call;
    private volatile boolean cancelled;

    private ANRequest(DownloadBuilder builder) {
        url = builder.url;
        file = new File(builder.dirPath, builder.fileName);
        tag = builder.tag;
        priority = builder.priority;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public void startDownload(final DownloadListener listener) {
        RUNNING.add(this);
        // Each download gets a new thread of its own here, with the Priority only setting that
        // thread's priority, whereas android-networking runs its requests on a shared executor
        // that orders them by priority.
        Thread thread = new Thread(() -> run(listener), "download " + (tag != null ? tag : file.getName()));
        thread.setPriority(priority.threadPriority);
        thread.start();
    }

    /** Used by AndroidNetworking.cancelAll. */
    public static void cancelAll() {
        synchronized (RUNNING) {
            for (ANRequest request : RUNNING) {
                request.cancelled = true;
                Call running = request.call;
                if (running != null) {
                    running.cancel();
                }
            }
            RUNNING.clear();
        }
    }

    /** On the download thread. */
    private void run(DownloadListener listener) {
        File part = new File(file.getPath() + ".part");
        try {
            download(part);
            if (file.exists() && !file.delete() || !part.renameTo(file)) {
                throw new IOException("Cannot rename " + part + " to " + file);
            }
            deliver(listener::onDownloadComplete);
        } catch (IOException | RuntimeException e) {
            part.delete();
            ANError error = new ANError("Download of " + url + " failed: " + e.getMessage(), e);
            deliver(() -> listener.onError(error));
        } finally {
            RUNNING.remove(this);
        }
    }

    private void download(File part) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        call = CLIENT.newCall(new Request.Builder().url(url).build());
        if (cancelled) {
            throw new IOException("Cancelled");
        }
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            long total = body.contentLength();
            long step = Math.max(64 * 1024, total / 100);
            long done = 0;
            long told = 0;
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (done - told >= step) {
                        told = done;
                        progress(done, total);
                    }
                }
            }
            if (done != told) {
                progress(done, total);
            }
        }
    }

    private void progress(final long done, final long total) {
        final DownloadProgressListener listener = progressListener;
        if (listener != null) {
            deliver(() -> listener.onProgress(done, total));
        }
    }

    /** Runs the callback on the main thread, unless the request has been cancelled by then. */
    private void deliver(final Runnable callback) {
        main.post(() -> {
            if (!cancelled) {
                callback.run();
            }
        });
    }

    public static final class DownloadBuilder {

        private final String url;
        private final String dirPath;
        private final String fileName;
        private Object tag;
        private Priority priority = Priority.MEDIUM;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
