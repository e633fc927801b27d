/*
 * Boots the app's launcher activity under Robolectric and runs the main looper and the service
 * commands the activity sends. It then prints the view tree to standard output and draws it into a
 * PNG. The service is built and registered before the activity, so the activity's bindService call
 * gets its binder. print walks the tree depth first and indents each level by two spaces.
 */
package com.oblavan.audiocompressor_paid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblavan.audiocompressor_paid.compress.CompressService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher would (README: mvn test -Dtest=AppLauncher): MainActivity through
 * the manifest's launcher intent, with the real CompressService bound and started where the app
 * asks for it. Prints the screen's views and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric runs no service by itself, so the real service is created here and its
        // binder is registered for its component name.
        CompressService service = Robolectric.buildService(CompressService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CompressService.class), service.onBind(null));

        // The launcher intent comes from the manifest, so the test follows whichever activity is
        // declared as the launcher instead of naming one.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup runs the activity through create, start, resume and visible, so its decor view is
        // attached to a window.
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // Runs the work the activity posted during start-up before the started services are
        // collected.
        shadowOf(Looper.getMainLooper()).idle();
        // Each startService call is queued in the shadow; only intents with the COMMAND extra are
        // delivered, with flags 0 and start id 1. The idle that follows runs what these commands
        // posted to the main looper.
        for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) {
            if (sent.hasExtra(CompressService.COMMAND)) {
                service.onStartCommand(sent, 0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The bitmap takes the decor view's laid-out size; a width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        // PNG is lossless, so the quality of 100 is ignored; the relative path resolves against
        // the process's working directory.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // ids set from code (no package byte) have no resource name
        String id = view.getId() == View.NO_ID ? "" : view.getId() >>> 24 == 0 ? "#" + view.getId()
                : view.getResources().getResourceEntryName(view.getId());
        // Any value other than VISIBLE or GONE is printed as invisible.
        String visibility = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.GONE ? "gone" : "invisible";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Each line holds the indent, the simple class name, the id, the visibility and, for text
        // views, the quoted text; an empty id leaves two spaces in a row.
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + " " + visibility + text);
        // Children are printed one level deeper, so depth shows as indentation.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
