/*
 * Runs a batch of encodes to M4A as a foreground service. onStartCommand resets the counters and
 * reads the format, file list, output directory and details from the intent extras. compress then
 * encodes one file, and each file's onFinish callback starts the next one. Counters, the
 * current-file snapshot and status are shared between those callbacks and the getters a bound
 * client reaches through ServiceBinder, which can also register ServiceCallbacks for per-file
 * events. A cancel command stops the running encode, and the batch ends after that file.
 */
package com.oblavan.audiocompressor_paid.compress;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.oblavan.android_util.FileUtil;
import com.oblavan.android_util.Util;
import com.oblavan.android_util.classes.ToastCompat;
import com.oblavan.audiocompressor_paid.R;
import com.oblavan.audiocompressor_paid.data.DetailsData;
import com.oblavan.audiocompressor_paid.data.ProgressData;
import com.oblavan.audiocompressor_paid.data.ResultsData;
import com.oblavan.audiocompressor_paid.object.SFile;
import com.oblavan.audiocompressor_paid.view.MainActivity;
import com.oblavan.mobile_fdkaac.Encoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CompressService extends Service {
    public static final String
            COMMAND = "command",
            COMMAND_COMPRESS = "command_compress",
            COMMAND_COMPRESS_CANCEL = "command_compress_cancel",
            PARAM_COMPRESS_FORMAT = "param_compress_format",
            PARAM_FILE_LIST = "param_file_list",
            PARAM_OUTPUT_DIR = "param_output_dir",
            PARAM_DETAILS_DATA = "param_details_data";

    /**
     * status values set here, from MainActivity: READY after onCreate, ONGOING while a batch runs,
     * FINISH once the batch has finished.
     */
    private int success = 0, error = 0, status = 0;
    /**
     * Per-file values are reset in compress before each encode. totalSize is the sum for the batch
     * and counts only files that succeeded.
     */
    private long fileDuration = 0, currentSize = 0, totalSize = 0;
    private int currentProgress = 0;
    private String currentFilename;
    /**
     * Outcome flags for the file now encoding. onFinish reads them to decide whether to add its
     * size and whether to move on to the next file.
     */
    private boolean currentError, currentCancel, currentSuccess;
    /**
     * Index into fileList of the file now encoding. It advances only in onFinish.
     */
    private int currentIndex;
    private ArrayList<SFile> fileList;
    private File outputDir;
    /**
     * Absolute paths of the files written successfully, in completion order. They are reported in
     * onFinish and by getResultsData.
     */
    private ArrayList<String> outFiles;
    private DetailsData detailsData;

    private static final String notificationChannelId = "Compression";
    private CompressNotification compressNotification;
    private static final int notificationId = 172;

    private static final String WAKELOCK_TAG = "M4A_AC:CompressService";
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    private ServiceBinder serviceBinder = new ServiceBinder();
    private ServiceCallbacks serviceCallbacks;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    public void setServiceCallbacks(ServiceCallbacks serviceCallbacks) {
        this.serviceCallbacks = serviceCallbacks;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        status = MainActivity.READY;

        compressNotification = new CompressNotification(this, notificationChannelId, notificationId, R.drawable.ic_stat_m4a_ac);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Goes foreground with an empty notification before the command is examined, so the stop
        // paths below also run after startForeground.
        startForeground(notificationId, compressNotification.notification(null, null, null, notificationIntent()));

        if (intent != null) {
            String command = intent.getStringExtra(COMMAND);
            if (command.equals(COMMAND_COMPRESS)) {
                // Resets all counters and flags so a new batch doesn't inherit totals or flags
                // from a previous one.
                success = 0;
                error = 0;
                currentSize = 0;
                fileDuration = 0;
                totalSize = 0;
                currentProgress = 0;
                currentFilename = null;
                currentIndex = 0;
                currentError = false;
                currentCancel = false;
                currentSuccess = false;

                CompressFormat compressFormat = intent.getParcelableExtra(PARAM_COMPRESS_FORMAT);
                fileList = intent.getParcelableArrayListExtra(PARAM_FILE_LIST);
                String outDir = intent.getStringExtra(PARAM_OUTPUT_DIR);
                detailsData = intent.getParcelableExtra(PARAM_DETAILS_DATA);

                // The batch starts only if all four extras are present. Otherwise the service
                // leaves the foreground and removes its notification.
                if (fileList != null && outDir != null && compressFormat != null && detailsData != null) {
                    status = MainActivity.ONGOING;
                    outFiles = new ArrayList<>();
                    outputDir = new File(outDir);

                    acquireWakeLock();

                    // compress handles a single file. Each later file is started from the previous
                    // file's onFinish, with currentIndex advanced there.
                    compress(currentIndex, fileList, outputDir, compressFormat);
                } else {
                    stopServiceForeground(true);
                }
            } else if (command.equals(COMMAND_COMPRESS_CANCEL)) {
                // Only asks the encoder to stop. The encoder's onCancel and onFinish callbacks
                // then reset the file and end the batch.
                Encoder.cancel();
            } else {
                stopServiceForeground(true);
            }
        } else {
            stopServiceForeground(true);
        }

        // The null-intent branch above covers a restart that delivers no intent.
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Starts encoding fileList[index] and returns false. It returns true only when index is past
     * the end, which is how onFinish learns the batch is done. For example, with 3 files, the
     * onFinish of index 2 calls compress(3, ...), gets true and posts the summary.
     */
    public boolean compress(int index, List<SFile> fileList, File outputDir, CompressFormat compressFormat) {
        if (index >= fileList.size()) {
            return true;
        }

        File inputFile = fileList.get(index).getFile();
        outputDir.mkdirs();
        // The candidate output is outputDir/<base name>.m4a, passed through
        // FileUtil.getNotExistFile. currentFilename is taken from the resulting file, so
        // notifications and callbacks show the name actually used.
        File outputFile = FileUtil.getNotExistFile(new File(outputDir, FileUtil.getBaseFileName(inputFile) + ".m4a"));
        currentFilename = outputFile.getName();
        fileDuration = 0;
        currentSize = 0;
        currentProgress = 0;
        // The outcome flags are cleared before each file, because onFinish reads them and would
        // otherwise see the previous file's result.
        currentSuccess = currentError = currentCancel = false;

        Encoder.encodeFile(inputFile, outputFile, compressFormat.getEncodeOptions(), new Encoder.EncodeListener() {
            @Override
            public void onStart(long duration) {
                fileList.get(index).setStatus(SFile.STARTED);
                fileDuration = duration;

                if (serviceCallbacks != null) {
                    serviceCallbacks.onStart(index, outputFile, fileList.size());
                }
            }

            @Override
            public void onError(String message) {
                error++;
                currentError = true;

                fileList.get(index).setStatus(SFile.ERROR);
                // A failed file's partial output is deleted, and its path never reaches outFiles.
                outputFile.delete();

                ToastCompat.showText(getApplicationContext(), message, Toast.LENGTH_LONG);

                if (serviceCallbacks != null) {
                    serviceCallbacks.onFailure(index, outputFile, fileList.size());
                }
            }

            @Override
            public void onProgress(int time, long writtenBytes, int progress) {
                currentSize = writtenBytes;
                currentProgress = progress;

                Log.e("progress", progress + "");

                // For index 1 of 5, the text is the compressing string, then " (2/5)", a bullet
                // and the bytes written so far. The bar is indeterminate while fileDuration is 0,
                // that is, when onStart reported no duration.
                compressNotification.notifyProgress(currentFilename, String.format(Locale.getDefault(), "%s (%d/%d)", getString(R.string.compressing), index + 1, fileList.size()) + " \u2022 " + Util.bytesToString(currentSize, false), currentProgress, fileDuration == 0, notificationIntent());

                if (serviceCallbacks != null) {
                    serviceCallbacks.onProgress(currentFilename, index, currentProgress, currentSize);
                }
            }

            @Override
            public void onSuccess() {
                success++;
                currentSuccess = true;

                fileList.get(index).setStatus(SFile.SUCCESSFUL);
                outFiles.add(outputFile.getAbsolutePath());

                if (serviceCallbacks != null) {
                    serviceCallbacks.onSuccess(index, outputFile, fileList.size());
                }
            }

            @Override
            public void onFinish() {
                // currentSize holds the bytes from the last onProgress, so only successful files
                // add to totalSize. This relies on onSuccess having run before onFinish for the
                // same file.
                if (currentSuccess) {
                    totalSize += currentSize;
                }

                // completed stays true after a cancel, so a cancelled batch posts its summary at
                // once. Otherwise it is true only when compress finds no file left.
                boolean completed = true;
                if (!currentCancel) {
                    currentIndex++;
                    completed = compress(currentIndex, fileList, outputDir, compressFormat);
                }

                if (completed) {
                    status = MainActivity.FINISH;
                    String success_ = getString(R.string.success);
                    String errors = getString(R.string.errors);
                    String logResults = String.format(Locale.getDefault(), "%s %d   %s %d", success_, success, errors, error);
                    String sizeCompressed = String.format("%s %s", getString(R.string.compressedsize), Util.bytesToString(totalSize, false));
                    // The progress notification is cancelled before the summary is posted under
                    // the same id.
                    compressNotification.cancel();
                    compressNotification.notify(getString(R.string.compressionfinished), logResults, sizeCompressed, notificationIntent());

                    if (serviceCallbacks != null) {
                        serviceCallbacks.onFinish(fileList.size(), success, error, totalSize, outFiles.toArray(new String[0]));
                    }
                }
            }

            @Override
            public void onCancel() {
                currentCancel = true;

                // A cancelled file goes back to READY and its partial output is deleted.
                fileList.get(index).setStatus(SFile.READY);
                outputFile.delete();

                if (serviceCallbacks != null) {
                    serviceCallbacks.onCancel(index, outputFile, fileList.size());
                }
            }
        });

        return false;
    }

    private Intent notificationIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    public void onDestroy() {
        // The wake lock taken in acquireWakeLock when a batch starts is released here.
        releaseWakelock();

        super.onDestroy();
    }

    public void stopServiceForeground(boolean removeNotification) {
        stopForeground(removeNotification);
        if (removeNotification) {
            compressNotification.cancel();
        }
    }

    public DetailsData getDetailsData() {
        return detailsData;
    }

    /**
     * Null once the batch has finished (FINISH). Otherwise a snapshot of the current file.
     */
    public ProgressData getProgressData() {
        if (status == MainActivity.FINISH) {
            return null;
        } else {
            return new ProgressData(currentFilename, currentIndex, currentSize, currentProgress);
        }
    }

    /**
     * Null while a batch is running (ONGOING).
     */
    public ResultsData getResultsData() {
        if (status == MainActivity.ONGOING) {
            return null;
        } else {
            return new ResultsData(success, error, totalSize, outFiles.toArray(new String[0]));
        }
    }

    public ArrayList<SFile> getFileList() {
        return fileList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @SuppressLint("WakelockTimeout")
    private void acquireWakeLock() {
        // The lock is created once and reused. The isHeld check stops a second batch from
        // acquiring it again while it is already held.
        if (wakeLock == null) {
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
        }

        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    private void releaseWakelock() {
        // Creates the lock if needed, so isHeld can be asked without a null check. A freshly
        // created lock is not held, so nothing is released in that case.
        if (wakeLock == null) {
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
        }

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Binding returns this service, so a client in the same process can call the getters and
     * setServiceCallbacks directly.
     */
    public class ServiceBinder extends Binder {
        public CompressService getService() {
            return CompressService.this;
        }
    }

    /**
     * onFinish is called only when the batch ends, with the totals and the written paths. The
     * other methods report events for one file, with its index and the batch size.
     */
    public interface ServiceCallbacks {
        void onStart(int index, File outputFile, int total);
        void onSuccess(int index, File outputFile, int total);
        void onFailure(int index, File outputFile, int total);
        void onProgress(String filename, int index, int progress, long size);
        void onFinish(int total, int success, int error, long size, String[] fileList);
        void onCancel(int index, File outputFile, int total);
    }
}
