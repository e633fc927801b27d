package com.oblavan.android_util;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Formatting and parsing helpers shared by the app and the file picker.
 */
public class Util {

    /**
     * Readable size: si counts in steps of 1000 (kB, MB), otherwise in steps of 1024 (KiB, MiB).
     */
    public static String bytesToString(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /**
     * HH:MM:SS.
     */
    public static String secondsToTimeString(long seconds) {
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    public static String longDateToString(long millis) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(millis));
    }

    public static int parseIntWithDefault(String s, int defaultValue) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The substring, or an empty string when the range does not fit s.
     */
    public static String subStringCatch(String s, int beginIndex, int endIndex) {
        try {
            return s.substring(beginIndex, endIndex);
        } catch (IndexOutOfBoundsException e) {
            return "";
        }
    }

    public static String[] concatArrays(String[]... arrays) {
        List<String> all = new ArrayList<>();
        for (String[] array : arrays) {
            all.addAll(Arrays.asList(array));
        }
        return all.toArray(new String[0]);
    }
}
