/*
 * Stand-in for FFmpeg for Android's encoding statistics (not served by any registry; see README):
 * one progress report of ffmpeg, time in milliseconds and size in bytes.
 */
package com.arthenica.mobileffmpeg;

public class Statistics {
    private int videoFrameNumber;
    private float videoFps;
    private float videoQuality;
    private long size;
    private int time;
    private double bitrate;
    private double speed;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setBitrate(double bitrate) {
        this.bitrate = bitrate;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setVideoFps(float videoFps) {
        this.videoFps = videoFps;
    }

    public void setVideoQuality(float videoQuality) {
        this.videoQuality = videoQuality;
    }

    public void setVideoFrameNumber(int videoFrameNumber) {
        this.videoFrameNumber = videoFrameNumber;
    }
}
