/*
 * Stand-in for FFmpeg for Android's Config (not served by any registry; see README): the log
 * level, the callbacks and the return codes that FFmpeg.execute uses.
 */
package com.arthenica.mobileffmpeg;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    static volatile Level logLevel = Level.AV_LOG_INFO;
    static volatile LogCallback logCallback;
    static volatile StatisticsCallback statisticsCallback;

    public static void setLogLevel(Level level) {
        logLevel = level;
    }

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }
}
