/*
 * Runs one FFmpeg AAC encode at a time on a background thread and reports it through an
 * EncodeListener. A static flag rejects new calls until the previous job's result is delivered;
 * the job installs global log and statistics callbacks that read the input duration from the log,
 * collect error lines and turn statistics into percentages. The return code then picks onSuccess,
 * onCancel or onError, after which the flag is cleared and onFinish runs.
 */
package com.oblavan.mobile_fdkaac;

import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Level;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.oblavan.android_util.Util;
import com.oblavan.android_util.classes.BooleanFlag;
import com.oblavan.android_util.classes.DelayTask;
import com.oblavan.android_util.classes.LongFlag;

import java.io.File;

public class Encoder {

    /**
     * Set in encodeFile under the class lock and cleared only in the delayed result task, just
     * before onFinish.
     */
    private static volatile boolean isRunning = false;

    /**
     * A call made while a job is running returns at once without notifying the listener.
     */
    public static synchronized void encodeFile(final File from, final File to, final EncodeOptions options, final EncodeListener listener) {
        if(!isRunning()) {
            isRunning = true;
            new Thread() {
                @Override
                public void run() {
                    final BooleanFlag catchDuration = new BooleanFlag(false);
                    final LongFlag duration = new LongFlag();
                    final StringBuilder err = new StringBuilder();
                    Config.setLogLevel(Level.AV_LOG_VERBOSE);
                    Config.enableLogCallback(new LogCallback() {
                        @Override
                        public void apply(LogMessage logMessage) {
                            String s = logMessage.getText().trim();
                            if (s.length() > 0) {
                                Log.e("Encode", s);
                                if (logMessage.getLevel() == Level.AV_LOG_INFO) {
                                    // A message containing Duration: arms the flag, and the next
                                    // non-empty info message is read as HH:MM:SS from its first
                                    // eight characters, e.g. 00:03:25.40 gives (0 + 180 + 25) *
                                    // 1000 = 205000 ms; an N/A value gives 0. Clearing the flag
                                    // lets a later Duration: message call onStart again.
                                    if (!catchDuration.getValue()) {
                                        if (s.contains("Duration:")) {
                                            catchDuration.setValue(true);
                                        }
                                    } else {
                                        if (!s.contains("N/A")) {
                                            int h = Util.parseIntWithDefault(Util.subStringCatch(s, 0, 2), 0);
                                            int m = Util.parseIntWithDefault(Util.subStringCatch(s, 3, 5), 0);
                                            int se = Util.parseIntWithDefault(Util.subStringCatch(s, 6, 8), 0);
                                            duration.setValue(((h * 3600) + (m * 60) + se) * 1000);
                                        } else {
                                            duration.setValue(0L);
                                        }
                                        listener.onStart(duration.getValue());
                                        catchDuration.setValue(false);
                                    }
                                } else if (logMessage.getLevel() == Level.AV_LOG_ERROR) {
                                    // Error-level lines are kept for onError; every non-empty line
                                    // is also logged under the Encode tag.
                                    err.append(s).append("\n");
                                }
                            }
                        }
                    });
                    final BooleanFlag firstStatistics = new BooleanFlag(true);
                    Config.enableStatisticsCallback(new StatisticsCallback() {
                        @Override
                        public void apply(Statistics statistics) {
                            // The first statistics report is zeroed, so the listener's first
                            // progress call shows 0.
                            if(firstStatistics.getValue()) {
                                statistics.setTime(0);
                                statistics.setBitrate(0.0);
                                statistics.setSpeed(0.0);
                                statistics.setSize(0L);
                                statistics.setVideoFps(0);
                                statistics.setVideoQuality(0);
                                statistics.setVideoFrameNumber(0);
                                firstStatistics.setValue(false);
                            }
                            // With time 51250 and duration 205000 this is 25; with duration 0 the
                            // division gives infinity and the int cast yields Integer.MAX_VALUE,
                            // or 0 when time is also 0.
                            int progress = (int) ((double) statistics.getTime() / (double) duration.getValue() * 100.0);
                            listener.onProgress(statistics.getTime(), statistics.getSize(), progress);
                        }
                    });

                    // -y lets FFmpeg overwrite the output file; the option list sits between the
                    // input and the output path.
                    String[] cmd = Util.concatArrays(new String[]{"-y", "-i", from.getAbsolutePath()},
                            options.getParams(), new String[]{to.getAbsolutePath()});
                    // execute blocks this worker thread until FFmpeg ends, so the return code is
                    // read only after the run.
                    FFmpeg.execute(cmd);
                    final int returnCode = FFmpeg.getLastReturnCode();
                    new DelayTask(new Runnable() {
                        @Override
                        public void run() {
                            if (returnCode == Config.RETURN_CODE_SUCCESS) {
                                listener.onSuccess();
                            } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                                listener.onCancel();
                            } else {
                                listener.onError(err.toString());
                            }
                            // Clearing the flag before onFinish lets the listener start the next
                            // encode from onFinish.
                            isRunning = false;
                            listener.onFinish();
                        }
                    }, 500).start();
                }
            }.start();
        }
    }

    /**
     * Asks FFmpeg to stop the running command; if execute then returns the cancel code, the
     * listener gets onCancel.
     */
    public static void cancel() {
        FFmpeg.cancel();
    }

    public static boolean isRunning() {
        return isRunning;
    }

    public interface EncodeListener {
        void onStart(long duration);
        void onProgress(int time, long currentSize, int percentDone);
        void onSuccess();
        void onError(String error);
        void onCancel();
        void onFinish();
    }
}
