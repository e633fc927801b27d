/*
 * Stand-in for FFmpeg for Android's log level (not served by any registry; see README).
 * The names are FFmpeg's log levels; tag() is the word ffmpeg prints with -loglevel level+...
 */
package com.arthenica.mobileffmpeg;

public enum Level {
    AV_LOG_PANIC("panic"),
    AV_LOG_FATAL("fatal"),
    AV_LOG_ERROR("error"),
    AV_LOG_WARNING("warning"),
    AV_LOG_INFO("info"),
    AV_LOG_VERBOSE("verbose"),
    AV_LOG_DEBUG("debug"),
    AV_LOG_TRACE("trace");

    private final String tag;

    Level(String tag) {
        this.tag = tag;
    }

    public String tag() {
        return tag;
    }

    /**
     * The level ffmpeg tagged a line with; an unknown or missing tag counts as info.
     */
    public static Level fromTag(String tag) {
        for (Level level : values()) {
            if (level.tag.equals(tag)) return level;
        }
        return AV_LOG_INFO;
    }
}
