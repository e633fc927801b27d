package com.oblavan.audiocompressor_paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.oblavan.audiocompressor_paid.compress.CompressService;
import com.oblavan.audiocompressor_paid.view.MainActivity;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part in tests: Robolectric starts and binds no service, so the real CompressService
 * is bound here and handed each command the app starts it with.
 */
public final class AppTestSupport {
    final Application app = RuntimeEnvironment.getApplication();
    final CompressService service = Robolectric.buildService(CompressService.class).create().get();

    AppTestSupport() {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CompressService.class), service.onBind(null));
    }

    ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(1000);
        return controller;
    }

    /** Hands the service every command the app has sent it since the last call. */
    void runStartedServices() {
        for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) {
            if (sent.hasExtra(CompressService.COMMAND)) {
                service.onStartCommand(sent, 0, 1);
            }
        }
    }

    /** Answers the activity's last request for a result (the picker's) with these paths. */
    static Intent answerPicker(Activity activity, String... paths) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("fp_selected_files", paths));
        idleFor(1000);
        return request.intent;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; work from other threads arrives this way. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idleFor(100);
        }
    }

    /** A sine sound of the given length, made by ffmpeg; the name's extension picks the format. */
    public static File sound(File dir, String name, int seconds) throws Exception {
        File file = new File(dir, name);
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "sine=frequency=440:sample_rate=8000:duration=" + seconds, file.getAbsolutePath()).inheritIO().start();
        assertEquals(0, process.waitFor());
        return file;
    }
}
