package com.oblavan.filepicker.model;

import android.content.Context;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageManager {

    /**
     * Roots of the removable storages: each app-specific folder that Context.getExternalFilesDirs
     * gives, cut at its "/Android/", except the primary external storage.
     */
    public static List<String> getSdCardsPath(Context context) {
        List<String> paths = new ArrayList<>();
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            if (dir == null) continue;
            String path = dir.getAbsolutePath();
            int android = path.indexOf("/Android/");
            String root = android > 0 ? path.substring(0, android) : path;
            if (!root.equals(primary) && !paths.contains(root)) {
                paths.add(root);
            }
        }
        return paths;
    }
}
