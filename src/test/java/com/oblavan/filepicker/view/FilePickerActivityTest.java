/*
 * Exercises FilePickerActivity through the intent extras it reads: fp_mode, fp_init_dir, fp_title,
 * fp_extensions and fp_create_init_dir. Before each test, storage permissions are granted and a
 * Music folder is created under external storage, holding a sub folder and three empty files, so
 * every listing has known contents. The helpers start the activity, idle the main looper for 100
 * ms so the listing lands, read the names of the attached rows and click a row by adapter
 * position. Results are read back from the shadow activity as a result code and the
 * fp_selected_files array.
 */
package com.oblavan.filepicker.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblavan.filepicker.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File storage = Environment.getExternalStorageDirectory();
    private File music;

    @Before
    public void setUp() throws Exception {
        // Granted up front so the listing can run; the last test denies them again to observe the
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        music = new File(storage, "Music");
        new File(music, "sub").mkdirs();
        // mp3 and wav match the filters used below, while txt is shown only when a test asks for
        // it.
        for (String name : new String[]{"b.wav", "a.mp3", "c.txt"}) {
            new File(music, name).createNewFile();
        }
    }

    /**
     * setup() takes the activity through to resumed, and the idle then lets the directory listing
     * reach the adapter.
     */
    private static FilePickerActivity start(Intent intent) {
        FilePickerActivity activity = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Intent picker(int mode, String dir) {
        return new Intent(RuntimeEnvironment.getApplication(), FilePickerActivity.class)
                .putExtra("fp_mode", mode).putExtra("fp_init_dir", dir).putExtra("fp_title", "Pick");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recPickerFiles);
    }

    /**
     * Reads only the rows currently laid out as children, so after a scroll it sees just the
     * visible part, not the whole adapter.
     */
    private static List<String> rows(Activity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.fname)).getText().toString());
        }
        return names;
    }

    /**
     * Idling first makes sure the view holder exists; idling afterwards lets the click's effect,
     * such as entering a folder or opening a dialog, be applied.
     */
    private static void click(Activity activity, int position) {
        idle();
        list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void mode0ListsTheExtensionsAndReturnsTheSelectedFiles() {
        FilePickerActivity activity = start(picker(0, music.getAbsolutePath())
                .putExtra("fp_extensions", new String[]{"mp3", "wav"}));
        Button confirm = activity.findViewById(R.id.btnConfirm);
        assertEquals("Pick", ((TextView) activity.findViewById(R.id.txtPickerTitle)).getText().toString());
        // Folders come before files and files are sorted by name; c.txt is left out by the filter,
        // and with nothing selected Confirm is off.
        assertEquals(List.of("sub", "a.mp3", "b.wav"), rows(activity));
        assertFalse(confirm.isEnabled());

        click(activity, 1);
        // Confirm's label shows the selection count; Select all counts only the two files, not the
        // sub folder.
        assertEquals("Select (1)", confirm.getText().toString());
        activity.findViewById(R.id.btnSelectAll).performClick();
        assertEquals("Select (2)", confirm.getText().toString());
        activity.findViewById(R.id.btnSelectClear).performClick();
        assertEquals("Select (0)", confirm.getText().toString());
        assertFalse(confirm.isEnabled());

        click(activity, 2);
        // Confirm finishes with RESULT_OK and returns only b.wav, because Clear dropped the
        // earlier a.mp3.
        confirm.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(new String[]{new File(music, "b.wav").getAbsolutePath()},
                shadowOf(activity).getResultIntent().getStringArrayExtra("fp_selected_files"));
    }

    @Test
    public void mode1CreatesTheInitialFolderAndReturnsIt() {
        File out = new File(storage, "Out/New");
        // Out/New does not exist yet; with fp_create_init_dir set, the picker creates it on start.
        FilePickerActivity activity = start(picker(1, out.getAbsolutePath()).putExtra("fp_create_init_dir", true));
        assertTrue(out.isDirectory());
        assertFalse(activity.findViewById(R.id.btnSelectAll).isShown());

        // In folder mode Select all is hidden and Confirm returns the current folder as the only
        // entry.
        activity.findViewById(R.id.btnConfirm).performClick();
        assertArrayEquals(new String[]{out.getAbsolutePath()},
                shadowOf(activity).getResultIntent().getStringArrayExtra("fp_selected_files"));
    }

    @Test
    public void mode3OpensSharesAndDeletesFilesFromTheDialog() {
        FilePickerActivity activity = start(picker(3, music.getAbsolutePath()).putExtra("fp_extensions", new String[]{"txt", "mp3"}));
        // With txt and mp3 allowed, b.wav is hidden; mode 3 has no Confirm because rows act when
        // clicked.
        assertEquals(List.of("sub", "a.mp3", "c.txt"), rows(activity));
        assertFalse(activity.findViewById(R.id.btnConfirm).isShown());

        // Clicking a file opens a dialog with open, share and delete; the row is clicked again
        // before each action so that the latest dialog is a fresh one.
        click(activity, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOpenFile).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().getPath().endsWith("/Music/a.mp3"));
        click(activity, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Music/a.mp3"));

        // Delete removes c.txt from disk and, after an idle, from the list.
        click(activity, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        idle();
        assertFalse(new File(music, "c.txt").exists());
        assertEquals(List.of("sub", "a.mp3"), rows(activity));
    }

    @Test
    public void storagesPathBarAndBackNavigate() throws Exception {
        // Thirty folders, Folder10 to Folder39, make the storage listing long enough to scroll.
        for (int i = 10; i < 40; i++) {
            new File(storage, "Folder" + i + "/inner").mkdirs();
        }
        // With no extras the picker starts on the storage list (STORAGE_PATHS), whose first row is
        // the internal storage.
        FilePickerActivity activity = start(new Intent(app, FilePickerActivity.class));
        assertEquals(FilePickerActivity.STORAGE_PATHS, activity.getCurrentDir());
        assertEquals("Internal memory", rows(activity).get(0));

        click(activity, 0);
        assertEquals(storage.getAbsolutePath(), activity.getCurrentDir());
        LinearLayoutManager layout = (LinearLayoutManager) list(activity).getLayoutManager();
        // Scrolls so that a folder further down is the first visible row; that position is checked
        // again after returning through the path bar.
        layout.scrollToPositionWithOffset(25, 0);
        idle();
        int first = layout.findFirstVisibleItemPosition();
        assertTrue(first > 0);
        click(activity, first);
        assertTrue(activity.getCurrentDir().startsWith(storage.getAbsolutePath() + "/Folder"));

        // the path bar shows blank, storage, folder; a click on the storage goes back to it
        LinearLayout path = activity.findViewById(R.id.layPath);
        assertEquals(3, path.getChildCount());
        assertEquals("Internal memory", ((TextView) path.getChildAt(1).findViewById(R.id.txtPathPart)).getText());
        // Clicking the storage part goes back there and restores the earlier scroll, so the same
        // row is first visible.
        path.getChildAt(1).performClick();
        idle();
        assertEquals(storage.getAbsolutePath(), activity.getCurrentDir());
        assertEquals(first, layout.findFirstVisibleItemPosition());

        // Back goes up from the storage to the storage list, and back from there finishes with
        // RESULT_CANCELED.
        activity.onBackPressed();
        idle();
        assertEquals(FilePickerActivity.STORAGE_PATHS, activity.getCurrentDir());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void listsOnlyOnceTheStoragePermissionIsGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FilePickerActivity activity = start(picker(0, music.getAbsolutePath()));
        // Without permission the picker requests permissions, WRITE_EXTERNAL_STORAGE among them,
        // and lists nothing.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(List.of(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(0, list(activity).getAdapter().getItemCount());

        shadowOf(app).grantPermissions(asked);
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so it reports every
        // requested permission as granted.
        int[] granted = new int[asked.length];
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, granted);
        idle();
        // After the grant the Music folder shows all four entries, sub and the three files,
        // because no extension filter was given.
        assertEquals(4, list(activity).getAdapter().getItemCount());
        assertEquals(PackageManager.PERMISSION_GRANTED, granted[0]);
    }
}
