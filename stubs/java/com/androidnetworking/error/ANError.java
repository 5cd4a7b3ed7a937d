/*
 * Stand-in for android-networking, which no registry serves: the error a failed
 * request reports.
 */
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
