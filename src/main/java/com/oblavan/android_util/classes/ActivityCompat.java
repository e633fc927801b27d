package com.oblavan.android_util.classes;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the app's screens.
 */
public class ActivityCompat extends AppCompatActivity {
    private volatile boolean destroyed;

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Runs at once on the main thread, or is posted to it from any other thread. Work that arrives
     * after the activity is destroyed is dropped, as its fragments no longer have a context.
     */
    public void runOnUiThreadCompat(final Runnable runnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    runnable.run();
                }
            }
        });
    }
}
