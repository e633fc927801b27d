/*
 * Drives the main screen through a whole compression run under Robolectric: queueing sound files
 * through the picker, the settings page with its size estimate, the encode itself and the results
 * page. All tests share one AppTestSupport host, which starts MainActivity and runs the services
 * it starts, and each test gets a fresh temporary output folder. The helpers build state in a
 * fixed order: save the output folder to preferences, queue files, press Ready to reach settings,
 * then press Start to hand the batch to the service. The encode runs off the test thread and
 * Encoder keeps static state, so most checks poll with waitUntil, and tearDown stops any encode
 * that a failed test left running.
 */
package com.oblavan.audiocompressor_paid;

import static com.oblavan.audiocompressor_paid.AppTestSupport.answerPicker;
import static com.oblavan.audiocompressor_paid.AppTestSupport.idleFor;
import static com.oblavan.audiocompressor_paid.AppTestSupport.sound;
import static com.oblavan.audiocompressor_paid.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblavan.android_util.Util;
import com.oblavan.android_util.view.NDSpinner;
import com.oblavan.audiocompressor_paid.object.SFile;
import com.oblavan.audiocompressor_paid.view.MainActivity;
import com.oblavan.audiocompressor_paid.view.TabCompressFragment;
import com.oblavan.mobile_fdkaac.Encoder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CompressFlowTest {
    /**
     * TemporaryFolder gives each test its own root, so sound files and outputs from one test never
     * collide with those of another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final AppTestSupport host = new AppTestSupport();
    /**
     * Output folder under the temporary root; tests compare the activity's outFolder and the
     * written outputs against it.
     */
    private File out;

    @Before
    public void setUp() throws Exception {
        out = temp.newFolder("out");
    }

    /** A test that fails mid-batch must not leave the encoder busy for the next one. */
    @After
    public void tearDown() throws Exception {
        // At most 200 tries of 50 ms, so about ten seconds; the loop rechecks after each cancel
        // instead of assuming that one call stops the static encoder.
        for (int i = 0; i < 200 && Encoder.isRunning(); i++) {
            Encoder.cancel();
            Thread.sleep(50);
        }
    }

    /**
     * commit() writes synchronously, so an activity started afterwards already sees the folder and
     * Ready skips the folder picker that the first test has to answer by hand.
     */
    private void saveOutputFolder() {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString(host.app.getString(R.string.pref_key_output_folder), out.getAbsolutePath()).commit();
    }

    /**
     * Returns what the shadow NotificationManager holds under id 172, or null before anything has
     * been posted; the tests read its title, text and progress extras.
     */
    private Notification notification() {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(172);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Queues the files and opens the settings page once their length is known. */
    private ActivityController<MainActivity> settingsWith(File... files) throws Exception {
        // Must come before startMain so the activity reads the saved folder; without it Ready
        // would open the folder picker and the wait below would never see the settings page.
        saveOutputFolder();
        ActivityController<MainActivity> controller = host.startMain();
        MainActivity activity = controller.get();
        activity.btnAdd.performClick();
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) paths[i] = files[i].getAbsolutePath();
        // Answers the pick request that the Add click started, replying with the absolute paths.
        answerPicker(activity, paths);
        activity.fabReady.performClick();
        waitUntil(() -> activity.findViewById(R.id.fabStart).getVisibility() == View.VISIBLE);
        return controller;
    }

    /**
     * Same path as settingsWith, then Start; it returns while the batch is still running, so
     * callers wait on the status themselves.
     */
    private MainActivity startBatch(File... files) throws Exception {
        MainActivity activity = settingsWith(files).get();
        activity.findViewById(R.id.fabStart).performClick();
        // In these tests every action that sends the service a command (Start, back or cancel) is
        // followed by this call.
        host.runStartedServices();
        return activity;
    }

    @Test
    public void readyAsksForAnOutputFolderFirstThenShowsTheDetails() throws Exception {
        File a = sound(temp.getRoot(), "a.wav", 1);
        File b = sound(temp.getRoot(), "b.wav", 2);
        MainActivity activity = host.startMain().get();
        activity.btnAdd.performClick();
        answerPicker(activity, a.getAbsolutePath(), b.getAbsolutePath());

        activity.fabReady.performClick();
        Intent request = answerPicker(activity, out.getAbsolutePath());
        // With no saved folder, Ready first opens the picker in mode 1, the folder mode, and only
        // the reply moves the activity to SETTINGS and the pager to page 1.
        assertEquals(1, request.getIntExtra("fp_mode", -1));
        assertEquals(out.getAbsolutePath(), activity.outFolder);
        assertEquals(MainActivity.SETTINGS, activity.getStatus());
        assertEquals(1, activity.tabMainFragment.getViewPager().getCurrentItem());
        assertEquals("2", text(activity, R.id.txtFileCount));
        // Total size is the sum of the input file sizes, formatted with the same
        // Util.bytesToString call.
        assertEquals(Util.bytesToString(a.length() + b.length(), false), text(activity, R.id.txtTotalSize));

        // no metadata here: the length comes from the encoder's log
        waitUntil(() -> text(activity, R.id.txtTotalLength).equals("00:00:03"));
        int level = ((SeekBar) activity.findViewById(R.id.skbSettings)).getProgress();
        // The estimate is the total in milliseconds times a multiplier chosen by reversing the
        // seek bar, so level 9 reads index 0; the files last 1 s and 2 s, which gives 3000 ms.
        long estimate = (long) (3000 * TabCompressFragment.BIT_RATE_PREDICT_MULTIPLIER[9 - level]);
        assertEquals(" ≈ " + Util.bytesToString(estimate, false), text(activity, R.id.txtOutputSize));
        // The extra idle lets the duration work finish before checking that Start is enabled, with
        // fabStart shown and fabStartDis hidden.
        idleFor(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabStart).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fabStartDis).getVisibility());
    }

    @Test
    public void settingsFollowTheModeAndProfileAndAreKept() throws Exception {
        // A 2-second file, so the estimates below use 2000 ms.
        MainActivity activity = settingsWith(sound(temp.getRoot(), "a.wav", 2)).get();
        SeekBar level = activity.findViewById(R.id.skbSettings);
        level.setProgress(9);
        // Level 9 selects multiplier index 0, which the test expects to be 2.2: 2000 × 2.2 = 4400
        // bytes.
        assertEquals(" ≈ " + Util.bytesToString((long) (2000 * 2.2), false), text(activity, R.id.txtOutputSize));

        CheckBox advanced = activity.findViewById(R.id.chbAdvancedMode);
        advanced.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.laySetAdvanced).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.laySetSimple).getVisibility());

        NDSpinner profile = activity.findViewById(R.id.spnM4AProfile);
        NDSpinner bitRate = activity.findViewById(R.id.spnBitRate);
        // Expected bit-rate list sizes for profile positions 0, 1 and 2; changing the profile
        // rebuilds the bit-rate adapter, hence the idle after each selection.
        int[] expectedCounts = {26, 10, 6};
        for (int p = 0; p < 3; p++) {
            profile.setSelection(p);
            idleFor(100);
            assertEquals(expectedCounts[p], bitRate.getAdapter().getCount());
        }
        profile.setSelection(0);
        idleFor(100);
        bitRate.setSelection(20);
        idleFor(100);
        // In advanced mode the estimate follows the bit rate instead of the level: position 20 on
        // the LC list ("304k", per the check below) gives 2000 × 38.2 = 76400 bytes.
        assertEquals(" ≈ " + Util.bytesToString((long) (2000 * 38.2), false), text(activity, R.id.txtOutputSize));
        ((NDSpinner) activity.findViewById(R.id.spnSampleRate)).setSelection(3);
        ((NDSpinner) activity.findViewById(R.id.spnChannels)).setSelection(0);
        idleFor(100);

        // A second activity from the same host must read every choice back: advanced mode on,
        // level 9, LC_AAC, 304k, sample-rate position 3 as 16000Hz and channel position 0 as 1.
        MainActivity next = host.startMain().get();
        assertTrue(((CheckBox) next.findViewById(R.id.chbAdvancedMode)).isChecked());
        assertEquals(View.VISIBLE, next.findViewById(R.id.laySetAdvanced).getVisibility());
        assertEquals(9, ((SeekBar) next.findViewById(R.id.skbSettings)).getProgress());
        assertEquals("LC_AAC", ((NDSpinner) next.findViewById(R.id.spnM4AProfile)).getSelectedItem());
        assertEquals("304k", ((NDSpinner) next.findViewById(R.id.spnBitRate)).getSelectedItem());
        assertEquals("16000Hz", ((NDSpinner) next.findViewById(R.id.spnSampleRate)).getSelectedItem());
        assertEquals("1", ((NDSpinner) next.findViewById(R.id.spnChannels)).getSelectedItem());

        // a saved LC position past the HE v2 list falls back to 64k
        ((NDSpinner) next.findViewById(R.id.spnM4AProfile)).setSelection(2);
        idleFor(100);
        assertEquals("64k", ((NDSpinner) next.findViewById(R.id.spnBitRate)).getSelectedItem());
    }

    @Test
    public void startEncodesEveryFileAndShowsTheResults() throws Exception {
        File a = sound(temp.getRoot(), "a.wav", 1);
        File b = sound(temp.getRoot(), "b.wav", 2);
        // bad.mp3 holds plain text, so its encode fails; it becomes the ERROR row and the single
        // error count.
        File bad = temp.newFile("bad.mp3");
        Files.write(bad.toPath(), "not a sound".getBytes());
        // An existing a.m4a must survive; the new output for a.wav is written as "a (1).m4a"
        // instead.
        File earlier = new File(out, "a.m4a");
        Files.write(earlier.toPath(), "earlier output".getBytes());

        MainActivity activity = startBatch(a, b, bad);
        // Right after Start the status is already ONGOING and the progress layout is shown, before
        // any file has finished.
        assertEquals(MainActivity.ONGOING, activity.getStatus());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layCom).getVisibility());
        waitUntil(() -> activity.getStatus() == MainActivity.FINISH);

        assertEquals("earlier output", new String(Files.readAllBytes(earlier.toPath())));
        File outA = new File(out, "a (1).m4a");
        File outB = new File(out, "b.m4a");
        assertTrue(outA.length() > 0 && outB.length() > 0);
        assertFalse(new File(out, "bad.m4a").exists());
        assertEquals(Arrays.asList(SFile.SUCCESSFUL, SFile.SUCCESSFUL, SFile.ERROR), Arrays.asList(
                activity.fileList.get(0).getStatus(), activity.fileList.get(1).getStatus(), activity.fileList.get(2).getStatus()));
        // After the batch, the progress line still shows the last encoded output, b.m4a, at 2 of
        // 3, and not the failed third file.
        assertEquals("b.m4a", text(activity, R.id.txtComName));
        assertEquals("Compressing (2/3)", text(activity, R.id.txtComProgress));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layRes).getVisibility());
        assertEquals(" 2", text(activity, R.id.txtComSuccess));
        assertEquals(" 1", text(activity, R.id.txtComError));
        // The compressed size counts only the two new outputs, not the earlier a.m4a.
        assertEquals(" " + Util.bytesToString(outA.length() + outB.length(), false), text(activity, R.id.txtComComSize));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layFinishActions).getVisibility());

        activity.findViewById(R.id.laySeeFiles).performClick();
        Intent seeFiles = shadowOf(activity).getNextStartedActivity();
        // See files opens the picker in mode 3 at the output folder.
        assertEquals(3, seeFiles.getIntExtra("fp_mode", -1));
        assertEquals(out.getAbsolutePath(), seeFiles.getStringExtra("fp_init_dir"));
        activity.findViewById(R.id.layRateUs).performClick();
        // Rate us starts a view intent whose data ends with the app's package id.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=com.oblavan.audiocompressor_paid"));

        activity.findViewById(R.id.fabFinish).performClick();
        idleFor(1000);
        assertEquals(MainActivity.READY, activity.getStatus());
        assertEquals(0, activity.tabMainFragment.getViewPager().getCurrentItem());
        // Finish resets the failed row to READY as well as the status and the pager.
        assertEquals(SFile.READY, activity.fileList.get(2).getStatus());
        assertEquals(View.VISIBLE, activity.fabReady.getVisibility());
    }

    @Test
    public void backCancelsTheRunningEncodeAndDeletesItsPartialFile() throws Exception {
        // 900 seconds keeps the encode running when back is pressed; next.wav is queued behind it.
        File slow = sound(temp.getRoot(), "long.wav", 900);
        File next = sound(temp.getRoot(), "next.wav", 1);
        MainActivity activity = startBatch(slow, next);
        waitUntil(() -> activity.fileList.get(0).getStatus() == SFile.STARTED);
        // Waits for a progress notification titled long.m4a on a 0–100 scale, so the encode has
        // reported progress before the cancel.
        waitUntil(() -> {
            Notification progress = notification();
            return progress != null && "long.m4a".equals(progress.extras.getString(Notification.EXTRA_TITLE))
                    && progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX) == 100;
        });

        activity.onBackPressed();
        host.runStartedServices();
        waitUntil(() -> activity.getStatus() == MainActivity.FINISH);
        // Cancelling removes the partial long.m4a and ends the batch, so next.wav produces no
        // output either.
        assertEquals(0, out.list().length);
        // The cancelled file counts as neither a success nor an error, and with nothing succeeded
        // the finish actions stay hidden.
        assertEquals(" 0", text(activity, R.id.txtComSuccess));
        assertEquals(" 0", text(activity, R.id.txtComError));
        assertEquals(View.GONE, activity.findViewById(R.id.layFinishActions).getVisibility());

        // back on the results page returns to the list
        activity.onBackPressed();
        idleFor(1000);
        assertEquals(MainActivity.READY, activity.getStatus());
    }

    @Test
    public void backOnTheSettingsPageReturnsToTheList() throws Exception {
        MainActivity activity = settingsWith(sound(temp.getRoot(), "a.wav", 1)).get();
        activity.onBackPressed();
        idleFor(1000);
        assertEquals(MainActivity.READY, activity.getStatus());
        assertEquals(0, activity.tabMainFragment.getViewPager().getCurrentItem());
        // Leaving settings interrupts the thread that was reading durations, and pressing back
        // here does not finish the activity.
        assertTrue(activity.getDurationThread.isInterrupted());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void recreationShowsARunningBatchAgainAndKeepsTheResults() throws Exception {
        // Keeps the controller so that the same activity can be recreated in the middle of the
        // batch.
        ActivityController<MainActivity> controller = settingsWith(sound(temp.getRoot(), "long.wav", 900));
        controller.get().findViewById(R.id.fabStart).performClick();
        host.runStartedServices();
        waitUntil(() -> controller.get().fileList.get(0).getStatus() == SFile.STARTED);

        // The recreated activity must find the running batch again: ONGOING, the progress layout,
        // one file and its length of 900 s shown as 00:15:00.
        MainActivity during = controller.recreate().get();
        waitUntil(() -> during.getStatus() == MainActivity.ONGOING);
        assertEquals(View.VISIBLE, during.findViewById(R.id.layCom).getVisibility());
        assertEquals("1", text(during, R.id.txtFileCount));
        assertEquals("00:15:00", text(during, R.id.txtTotalLength));

        during.findViewById(R.id.fabCancel).performClick();
        host.runStartedServices();
        waitUntil(() -> during.getStatus() == MainActivity.FINISH);

        // A second recreation after the cancel keeps the FINISH page with its counts and its
        // length.
        MainActivity after = controller.recreate().get();
        idleFor(1000);
        assertEquals(MainActivity.FINISH, after.getStatus());
        assertEquals(View.VISIBLE, after.findViewById(R.id.layRes).getVisibility());
        assertEquals(" 0", text(after, R.id.txtComSuccess));
        assertEquals("00:15:00", text(after, R.id.txtTotalLength));
    }

    @Test
    public void aBatchThatFinishedWhileUnboundIsShownOnReturn() throws Exception {
        ActivityController<MainActivity> controller = settingsWith(sound(temp.getRoot(), "a.wav", 1));
        controller.get().findViewById(R.id.fabStart).performClick();
        host.runStartedServices();
        // Pausing and stopping leaves the service to finish on its own; the result then appears
        // only in the finish notification.
        controller.pause().stop();
        waitUntil(() -> notification() != null
                && "Compression finished".equals(notification().extras.getString(Notification.EXTRA_TITLE)));
        // The service status is 4 at this point and becomes 1 once the resumed activity has shown
        // FINISH.
        assertEquals(4, host.service.getStatus());
        assertEquals("Success: 1   Errors: 0", notification().extras.getString(Notification.EXTRA_TEXT));

        controller.start().resume();
        waitUntil(() -> controller.get().getStatus() == MainActivity.FINISH);
        assertEquals(" 1", text(controller.get(), R.id.txtComSuccess));
        assertEquals(1, host.service.getStatus());
    }
}
