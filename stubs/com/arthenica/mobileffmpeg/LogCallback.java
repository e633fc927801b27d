/*
 * Stand-in for FFmpeg for Android's log callback (not served by any registry; see README).
 */
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(LogMessage logMessage);
}
