/*
 * Stand-in for FFmpeg for Android's statistics callback (not served by any registry; see README).
 */
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
