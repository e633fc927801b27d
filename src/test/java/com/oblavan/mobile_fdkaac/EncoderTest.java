/*
 * Tests Encoder's background encode through its listener, under Robolectric. Each test passes a
 * Recorder to Encoder.encodeFile, waits on one of its latches, then checks the ordered list of
 * events it wrote down. The cases are a full encode checked with ffprobe, an unreadable input, a
 * cancel during a running encode, and a second request that must get no calls.
 */
package com.oblavan.mobile_fdkaac;

import static com.oblavan.audiocompressor_paid.AppTestSupport.sound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncoderTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Records the listener's calls in order: "start 2000", "progress", "success", ... */
    private static class Recorder implements Encoder.EncodeListener {
        /**
         * Listener calls append here while the test thread reads after a latch opens, so a
         * copy-on-write list is used.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch finished = new CountDownLatch(1);
        String error;

        public void onStart(long duration) {
            events.add("start " + duration);
            started.countDown();
        }

        public void onProgress(int time, long currentSize, int percentDone) {
            // Adds "progress" only once, so the expected list does not depend on how many reports
            // arrive.
            if (!events.contains("progress")) events.add("progress");
        }

        public void onSuccess() {
            events.add("success");
        }

        public void onError(String error) {
            this.error = error;
            events.add("error");
        }

        public void onCancel() {
            events.add("cancel");
        }

        public void onFinish() {
            events.add("finish");
            finished.countDown();
        }

        void await(CountDownLatch latch) throws InterruptedException {
            // The 60-second limit makes a stuck encode fail the test instead of hanging it.
            assertTrue("timed out", latch.await(60, TimeUnit.SECONDS));
        }
    }

    @Test
    public void encodesASoundIntoAReadableM4a() throws Exception {
        File out = new File(temp.getRoot(), "out.m4a");
        Recorder recorder = new Recorder();
        Recorder second = new Recorder();
        File in = sound(temp.getRoot(), "in.wav", 2);
        Encoder.encodeFile(in, out,
                new EncodeOptions().setBitRate(64).setProfile(EncodeOptions.PROFILE_HE_AAC).setChannels(2), recorder);
        // Made right after the first request; the asserts below expect no listener calls for it,
        // even two seconds after the first has finished.
        Encoder.encodeFile(in, new File(temp.getRoot(), "second.m4a"), new EncodeOptions(), second);
        recorder.await(recorder.finished);
        assertFalse(second.finished.await(2, TimeUnit.SECONDS));
        assertEquals(List.of(), second.events);

        // The sound built with 2 must report 2000 at start, then exactly this order.
        assertEquals(List.of("start 2000", "progress", "success", "finish"), recorder.events);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,channels",
                "-of", "csv=p=0", out.getAbsolutePath()).redirectErrorStream(true).start();
        // csv=p=0 prints codec and channels with no prefix, so one stereo AAC stream reads exactly
        // "aac,2" even though HE-AAC was requested.
        assertEquals("aac,2", new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
        assertEquals(0, probe.waitFor());
        assertFalse(Encoder.isRunning());
    }

    @Test
    public void anUnreadableInputEndsInError() throws Exception {
        File in = temp.newFile("in.mp3");
        Files.write(in.toPath(), "not a sound".getBytes(StandardCharsets.UTF_8));
        Recorder recorder = new Recorder();
        Encoder.encodeFile(in, new File(temp.getRoot(), "out.m4a"), new EncodeOptions(), recorder);
        recorder.await(recorder.finished);

        assertEquals(List.of("error", "finish"), recorder.events);
        // The error text must name the input file.
        assertTrue(recorder.error.contains("in.mp3"));
    }

    @Test
    public void cancelStopsARunningEncode() throws Exception {
        Recorder recorder = new Recorder();
        // The long sound keeps the encode running while the test waits for onStart and cancels.
        Encoder.encodeFile(sound(temp.getRoot(), "long.wav", 900), new File(temp.getRoot(), "out.m4a"),
                new EncodeOptions(), recorder);
        recorder.await(recorder.started);
        Encoder.cancel();
        recorder.await(recorder.finished);

        // The second-to-last event must be the cancel, since the finish that opened the latch
        // comes last.
        assertEquals("cancel", recorder.events.get(recorder.events.size() - 2));
        assertFalse(recorder.events.contains("success"));
    }
}
