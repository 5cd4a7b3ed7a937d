/*
 * Stand-in for android-networking, which no registry serves: told on the main
 * thread as a download's bytes arrive; totalBytes is -1 when the server gives no length.
 */
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
