/*
 * Checks the main screen's list and menu under Robolectric, using the shared AppTestSupport host
 * to start MainActivity and answer its picker requests. Files are queued by clicking Add and
 * replying with paths that are never created on disk, and names() reads the queued order back from
 * fileList. The tests cover duplicates and sorting, swipe removal gated by status, opening a file
 * on tap, the popup menu and each item, the menu key, the About screen's links, back on the list
 * and recreation. Where a test needs the SETTINGS guard without going through Ready, it sets the
 * status directly with setStatus.
 */
package com.oblavan.audiocompressor_paid;

import static com.oblavan.audiocompressor_paid.AppTestSupport.answerPicker;
import static com.oblavan.audiocompressor_paid.AppTestSupport.idleFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.oblavan.audiocompressor_paid.adapter.FileAdapterTouchHelper;
import com.oblavan.audiocompressor_paid.object.SFile;
import com.oblavan.audiocompressor_paid.view.AboutActivity;
import com.oblavan.audiocompressor_paid.view.MainActivity;
import com.oblavan.filepicker.view.FilePickerActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final AppTestSupport host = new AppTestSupport();

    /**
     * Opens the picker with Add and answers it in one step, leaving the activity on the list in
     * READY.
     */
    private MainActivity startWithFiles(String... paths) {
        MainActivity activity = host.startMain().get();
        activity.btnAdd.performClick();
        answerPicker(activity, paths);
        return activity;
    }

    /**
     * Only file names are compared, so the checks do not depend on the directory part of each
     * path.
     */
    private static List<String> names(MainActivity activity) {
        String[] names = new String[activity.fileList.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = activity.fileList.get(i).getFile().getName();
        }
        return Arrays.asList(names);
    }

    @Test
    public void startShowsTheEmptyListWithVersionAddAndMenu() {
        MainActivity activity = host.startMain().get();

        // The list page shows the version with a v prefix; AboutActivity shows the same number
        // without it.
        assertEquals("v1.1.1.0", activity.txtVersion.getText().toString());
        assertEquals(View.VISIBLE, activity.txtFPlaceHolder.getVisibility());
        assertEquals(View.GONE, activity.fabReady.getVisibility());
        assertTrue(activity.btnAdd.isShown());
        assertTrue(activity.btnMenu.isShown());
        assertEquals(0, activity.tabMainFragment.getViewPager().getCurrentItem());
        assertEquals(MainActivity.READY, activity.getStatus());
    }

    @Test
    public void addedFilesAreQueuedOnceSortedByName() {
        MainActivity activity = host.startMain().get();
        activity.btnAdd.performClick();
        // The reply repeats b.mp3 and lists A.wav after it, so one pick tests both removal of
        // duplicates and sorting.
        Intent request = answerPicker(activity, "/sdcard/b.mp3", "/sdcard/A.wav", "/sdcard/b.mp3");

        assertEquals(FilePickerActivity.class.getName(), request.getComponent().getClassName());
        // Add opens the picker in mode 0, the file mode, filtered to extensions that include mp3
        // and mp4.
        assertEquals(0, request.getIntExtra("fp_mode", -1));
        List<String> extensions = Arrays.asList(request.getStringArrayExtra("fp_extensions"));
        assertTrue(extensions.contains("mp3") && extensions.contains("mp4"));
        assertEquals(Arrays.asList("A.wav", "b.mp3"), names(activity));
        assertEquals(View.VISIBLE, activity.fabReady.getVisibility());
        assertFalse(activity.txtFPlaceHolder.isShown());
        // Clear is enabled only while the list has entries.
        assertTrue(activity.menu.getMenu().findItem(R.id.menu_clear).isEnabled());

        activity.btnAdd.performClick();
        // A second pick merges into the list: c.mp3 goes in at its sorted place and the repeated
        // A.wav is dropped.
        answerPicker(activity, "/sdcard/c.mp3", "/sdcard/A.wav");
        assertEquals(Arrays.asList("A.wav", "b.mp3", "c.mp3"), names(activity));
    }

    @Test
    public void swipingRemovesRowsOnlyWhenReadyAndTheLastBringsThePlaceholderBack() {
        MainActivity activity = startWithFiles("/sdcard/a.mp3", "/sdcard/b.mp3");
        RecyclerView list = activity.findViewById(R.id.recFiles);
        // A fresh touch helper on the activity's adapter lets the test call getSwipeDirs and
        // onSwiped directly, without simulating a drag.
        FileAdapterTouchHelper swipe = new FileAdapterTouchHelper(activity.fileAdapter);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertNotNull(row);

        // Outside READY (here SETTINGS) no swipe direction is allowed; in READY both left and
        // right are.
        activity.setStatus(MainActivity.SETTINGS);
        assertEquals(0, swipe.getSwipeDirs(list, row));
        activity.setStatus(MainActivity.READY);
        assertEquals(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, swipe.getSwipeDirs(list, row));

        swipe.onSwiped(row, ItemTouchHelper.LEFT);
        // The removal lands after an idle; with one row left the placeholder stays hidden.
        idleFor(1000);
        assertEquals(Arrays.asList("b.mp3"), names(activity));
        assertFalse(activity.txtFPlaceHolder.isShown());

        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        idleFor(1000);
        assertTrue(activity.fileList.isEmpty());
        // Removing the last row restores the empty state: placeholder shown, Ready hidden and
        // Clear disabled.
        assertEquals(View.VISIBLE, activity.txtFPlaceHolder.getVisibility());
        assertEquals(View.GONE, activity.fabReady.getVisibility());
        assertFalse(activity.menu.getMenu().findItem(R.id.menu_clear).isEnabled());
    }

    @Test
    public void tappingANameOpensTheFile() {
        MainActivity activity = startWithFiles("/sdcard/a.mp3", "/sdcard/b.mp3");
        RecyclerView list = activity.findViewById(R.id.recFiles);
        TextView name = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtFile);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same instant inside the name view form a tap for its touch
        // handling.
        name.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        name.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a VIEW intent on a content URI for b.mp3 that grants read permission
        // to whichever app handles it.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertTrue(view.getData().getPath().endsWith("/sdcard/b.mp3"));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Without the app's touch listener, which starts an activity and so cancels the tap, the
        // tap reaches an item click listener.
        int[] clicked = {-1};
        activity.fileAdapter.setItemTouchListener(null);
        activity.fileAdapter.setItemClickListener((holder, position) -> clicked[0] = position);
        name.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        name.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idleFor(1000);
        assertEquals(1, clicked[0]);
    }

    @Test
    public void menuButtonOpensTheMenuAndEachItemDoesItsPart() {
        MainActivity activity = startWithFiles("/sdcard/a.mp3");
        Menu menu = activity.menu.getMenu();
        // See files stays disabled until an output folder is saved.
        assertFalse(menu.findItem(R.id.menu_see_files).isEnabled());

        activity.btnMenu.performClick();
        // btnMenu shows the popup that holds activity.menu; its items are then triggered through
        // performIdentifierAction.
        assertTrue(shadowOf(host.app).getLatestPopupWindow().isShowing());

        menu.performIdentifierAction(R.id.menu_select_folder, 0);
        // Select folder opens the picker in mode 1 with fp_create_init_dir set; the reply is
        // stored in preferences and enables See files.
        Intent folderRequest = answerPicker(activity, "/sdcard/Out");
        assertEquals(1, folderRequest.getIntExtra("fp_mode", -1));
        assertTrue(folderRequest.getBooleanExtra("fp_create_init_dir", false));
        assertEquals("/sdcard/Out", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.pref_key_output_folder), null));
        assertTrue(menu.findItem(R.id.menu_see_files).isEnabled());

        menu.performIdentifierAction(R.id.menu_see_files, 0);
        Intent seeFiles = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, seeFiles.getIntExtra("fp_mode", -1));
        assertEquals("/sdcard/Out", seeFiles.getStringExtra("fp_init_dir"));
        // See files browses the saved folder in mode 3 and shows only m4a files.
        assertArrayEquals(new String[]{"m4a"}, seeFiles.getStringArrayExtra("fp_extensions"));

        menu.performIdentifierAction(R.id.menu_about, 0);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clear empties the queue and restores the same empty state as the last swipe does.
        menu.performIdentifierAction(R.id.menu_clear, 0);
        idleFor(1000);
        assertTrue(activity.fileList.isEmpty());
        assertEquals(View.VISIBLE, activity.txtFPlaceHolder.getVisibility());
        assertEquals(View.GONE, activity.fabReady.getVisibility());
        assertFalse(menu.findItem(R.id.menu_clear).isEnabled());

        // a new activity reads the saved folder
        assertEquals("/sdcard/Out", host.startMain().get().outFolder);
    }

    @Test
    public void menuKeyOpensTheMenuOnlyWhenReady() {
        MainActivity activity = host.startMain().get();
        activity.setStatus(MainActivity.SETTINGS);
        // In SETTINGS the menu key is consumed, so onKeyUp returns true, yet no popup is shown.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertEquals(null, shadowOf(host.app).getLatestPopupWindow());

        activity.setStatus(MainActivity.READY);
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(shadowOf(host.app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void aboutRowsStartTheirIntents() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.1.1.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());

        about.findViewById(R.id.layContactUs).performClick();
        // Contact, terms and privacy go through a chooser, so their inner intent is read from
        // EXTRA_INTENT; Rate us is started directly.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + about.getString(R.string.developer_email), mail.getDataString());

        about.findViewById(R.id.layRateUs).performClick();
        Intent rate = shadowOf(about).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.oblavan.audiocompressor_paid", rate.getDataString());

        about.findViewById(R.id.layTerms).performClick();
        Intent terms = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(about.getString(R.string.terms_conditions_url), terms.getDataString());

        about.findViewById(R.id.layPrivacy).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(about.getString(R.string.privacy_policy_url), privacy.getDataString());

        // The back button finishes the About screen.
        about.findViewById(R.id.btnBack).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void backOnTheListClosesTheApp() {
        MainActivity activity = host.startMain().get();
        // On the list page, back is not intercepted and the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationKeepsTheListAndItsStatuses() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = host.startMain();
        controller.get().btnAdd.performClick();
        answerPicker(controller.get(), "/sdcard/a.mp3", "/sdcard/b.mp3");
        // Marking the second file ERROR checks that statuses survive recreation as well as paths.
        controller.get().fileList.get(1).setStatus(SFile.ERROR);

        MainActivity recreated = controller.recreate().get();
        idleFor(1000);
        assertEquals(Arrays.asList("a.mp3", "b.mp3"), names(recreated));
        assertEquals(SFile.ERROR, recreated.fileList.get(1).getStatus());
        assertEquals(View.VISIBLE, recreated.fabReady.getVisibility());
        assertEquals(MainActivity.READY, recreated.getStatus());
    }
}
