/*
 * Stand-in for android-networking, which no registry serves: starts file
 * downloads (over OkHttp, see ANRequest) and cancels them. Only the members the app calls.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public final class AndroidNetworking {

    private AndroidNetworking() {
    }

    /** A download of url into the file dirPath/fileName, started by the request's startDownload. */
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    /** Cancels every running download: its partial file is removed and its listener is not told. */
    public static void cancelAll() {
        ANRequest.cancelAll();
    }
}
