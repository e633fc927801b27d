package com.oblavan.android_util;

import java.io.File;
import java.util.Locale;

public class FileUtil {

    /**
     * The file itself when nothing exists there, otherwise the first free "name (n).ext" beside it.
     */
    public static File getNotExistFile(File file) {
        String base = getBaseFileName(file);
        String ext = file.getName().substring(base.length());
        File free = file;
        for (int n = 1; free.exists(); n++) {
            free = new File(file.getParentFile(), String.format(Locale.ROOT, "%s (%d)%s", base, n, ext));
        }
        return free;
    }

    /**
     * The name without its extension.
     */
    public static String getBaseFileName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension in lower case without the dot, or an empty string.
     */
    public static String getFileExtension(File file) {
        String name = file.getName();
        return name.substring(getBaseFileName(file).length()).replaceFirst("^\\.", "").toLowerCase(Locale.ROOT);
    }
}
