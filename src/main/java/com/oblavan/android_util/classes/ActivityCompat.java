package com.oblavan.android_util.classes;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the app's screens.
 */
public class ActivityCompat extends AppCompatActivity {

    /**
     * Runs at once on the main thread, or is posted to it from any other thread.
     */
    public void runOnUiThreadCompat(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
