/*
 * Stand-in for android-networking, which no registry serves: how soon a request
 * should run; a download's thread gets the matching thread priority.
 */
package com.androidnetworking.common;

public enum Priority {
    LOW(Thread.MIN_PRIORITY),
    MEDIUM(Thread.NORM_PRIORITY),
    HIGH(Thread.MAX_PRIORITY);

    final int threadPriority;

    Priority(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
