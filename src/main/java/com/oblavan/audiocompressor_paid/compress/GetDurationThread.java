/*
 * Sums the durations of a list of files on a background thread and reports the total to a
 * listener. Each file is first probed with MediaMetadataRetriever. When that yields 0, the encoder
 * is run on the file just to read the duration it reports in onStart. A volatile flag replaces
 * thread interruption: it is checked after each file, and once it is set the listener is not
 * called.
 */
package com.oblavan.audiocompressor_paid.compress;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.oblavan.audiocompressor_paid.object.SFile;
import com.oblavan.mobile_fdkaac.EncodeOptions;
import com.oblavan.mobile_fdkaac.Encoder;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class GetDurationThread extends Thread {
    private Context context;
    private List<SFile> files;
    private GetDurationThread.OnFinishListener onFinishListener;
    /**
     * Volatile so that the write in the encoder's onFinish is seen by the waiting loop in
     * getFileDurationAlternative.
     */
    private volatile boolean alternativeDurationReady;
    private long alternativeDuration;

    /**
     * This class's own stop flag. interrupt and isInterrupted read and write only this flag, not
     * the Thread's interrupt status.
     */
    private volatile boolean interrupted;

    public GetDurationThread(Context context, List<SFile> files) {
        this.context = context;
        this.files = files;

        this.interrupted = false;
        this.alternativeDurationReady = false;
    }

    @Override
    public void run() {
        long totalDuration = 0;
        for (SFile sFile: files) {
            long fileDuration = getFileDuration(sFile.getFile());
            if (fileDuration == 0) {
                fileDuration = getFileDurationAlternative(sFile.getFile());
            }

            totalDuration += fileDuration;

            // The check comes after the file is measured, so a stop request takes effect only once
            // the current file's lookup, fallback included, has returned.
            if (interrupted) {
                break;
            }
        }

        if (onFinishListener != null && !interrupted) {
            onFinishListener.onFinish(totalDuration);
        }
    }

    @Override
    public void interrupt() {
        this.interrupted = true;
    }

    @Override
    public boolean isInterrupted() {
        return interrupted;
    }

    private long getFileDuration(File file) {
        MediaMetadataRetriever retriever = null;
        long duration = 0;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file.getAbsolutePath());

            // METADATA_KEY_DURATION is in milliseconds. A missing value makes parseLong throw,
            // which lands in the catch and leaves 0, and that triggers the fallback in run.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        // This sits outside the try, so the retriever is also released after a failure.
        // release() declares IOException from API 29 on.
        if (retriever != null) {
            try {
                retriever.release();
            } catch (IOException e) {
                Log.getStackTraceString(e);
            }
        }

        return duration;
    }

    private long getFileDurationAlternative(File file) {
        alternativeDuration = 0;
        alternativeDurationReady = false;

        // Only two callbacks matter here: onStart stores the duration and onFinish ends the wait
        // below.
        Encoder.encodeFile(file, new File(""), new EncodeOptions(), new Encoder.EncodeListener() {
            @Override
            public void onStart(long originalDuration) {
                alternativeDuration = originalDuration;
            }

            @Override
            public void onProgress(int time, long writtenBytes, int progress) { }

            @Override
            public void onSuccess() { }

            @Override
            public void onError(String message) { }

            @Override
            public void onFinish() {
                alternativeDurationReady = true;
            }

            @Override
            public void onCancel() { }
        });

        // Returns only after onFinish. alternativeDuration stays 0 if onStart never fired.
        while (!alternativeDurationReady) {
            // busy-wait until the encoder has reported the duration
        }

        return alternativeDuration;
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public interface OnFinishListener {
        void onFinish(long totalDuration);
    }
}
