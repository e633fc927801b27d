/*
 * Stand-in for FFmpeg for Android's FFmpeg class (not served by any registry, and its native code
 * cannot load here; see README). execute() runs Debian's ffmpeg with the same arguments, feeds its
 * log to Config's LogCallback and its progress reports to Config's StatisticsCallback.
 *
 * Debian's ffmpeg has no libfdk_aac: the native "aac" encoder is passed instead. That encoder makes
 * only AAC-LC, and with "-profile:a aac_he" or "aac_he_v2" it writes a file that ffprobe cannot
 * read, so those two profile arguments are left out.
 */
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    /** "[ctx @ 0x...] [level] text", the context part being optional. */
    private static final Pattern LOG_LINE = Pattern.compile("^(?:\\[[^\\]]* @ 0x[0-9a-fA-F]+\\] )?\\[(\\w+)\\] (.*)$");
    private static final String DURATION = "  Duration: ";

    private static volatile Process process;
    private static volatile boolean cancelled;
    private static volatile int lastReturnCode;

    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-nostdin");
        command.add("-nostats");
        command.add("-progress");
        command.add("pipe:1");
        command.add("-loglevel");
        command.add("level+" + Config.logLevel.tag());
        for (int i = 0; i < arguments.length; i++) {
            String argument = arguments[i];
            if (argument.equals("-profile:a") && i + 1 < arguments.length
                    && arguments[i + 1].startsWith("aac_he")) {
                i++;
                continue;
            }
            command.add(argument.equals("libfdk_aac") ? "aac" : argument);
        }

        cancelled = false;
        int returnCode;
        try {
            process = new ProcessBuilder(command).start();
            Thread logReader = new Thread(new Runnable() {
                @Override
                public void run() {
                    readLog(process.getErrorStream());
                }
            });
            logReader.start();
            readProgress(process.getInputStream());
            returnCode = process.waitFor();
            logReader.join();
        } catch (IOException e) {
            log(Level.AV_LOG_ERROR, e.getMessage());
            returnCode = 1;
        } catch (InterruptedException e) {
            process.destroy();
            cancelled = true;
            returnCode = Config.RETURN_CODE_CANCEL;
        }
        if (cancelled) {
            returnCode = Config.RETURN_CODE_CANCEL;
        }
        process = null;
        lastReturnCode = returnCode;
        return returnCode;
    }

    public static int getLastReturnCode() {
        return lastReturnCode;
    }

    /**
     * Stops the running ffmpeg; that run then returns Config.RETURN_CODE_CANCEL.
     */
    public static void cancel() {
        Process running = process;
        if (running != null) {
            cancelled = true;
            running.destroy();
        }
    }

    private static void readLog(InputStream stream) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = LOG_LINE.matcher(line);
                boolean tagged = matcher.matches();
                Level level = tagged ? Level.fromTag(matcher.group(1)) : Level.AV_LOG_INFO;
                String text = tagged ? matcher.group(2) : line;
                // FFmpeg logs the input's duration in pieces: the label, then the time.
                if (text.startsWith(DURATION)) {
                    log(level, DURATION);
                    text = text.substring(DURATION.length());
                }
                log(level, text + "\n");
            }
        } catch (IOException ignored) {
            // the process ended
        }
    }

    private static void log(Level level, String text) {
        LogCallback callback = Config.logCallback;
        if (callback != null && text != null) {
            callback.apply(new LogMessage(level, text));
        }
    }

    /**
     * Reads the key=value blocks of "-progress pipe:1"; each block ends with a "progress=" line.
     */
    private static void readProgress(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        Statistics statistics = new Statistics();
        String line;
        while ((line = reader.readLine()) != null) {
            int equals = line.indexOf('=');
            if (equals < 0) continue;
            String key = line.substring(0, equals);
            String value = line.substring(equals + 1).trim();
            if (key.equals("out_time_us")) {
                statistics.setTime((int) (parseLong(value) / 1000));
            } else if (key.equals("total_size")) {
                statistics.setSize(parseLong(value));
            } else if (key.equals("progress")) {
                StatisticsCallback callback = Config.statisticsCallback;
                if (callback != null) {
                    callback.apply(statistics);
                }
                statistics = new Statistics();
            }
        }
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
