/*
 * Drives the compression tab of an Android audio app. It collects M4A settings in a simple mode (a
 * seek bar level) or an advanced mode (profile, bit rate, sample rate and channels), estimates the
 * output size from the total duration, starts CompressService with those settings, and then shows
 * progress and results. Settings persist in SharedPreferences, and run state lives in
 * MainActivity's shared fields (fileList, detailsData, progressData, resultsData), which the
 * service callbacks and the status views both read. Status changes reported by the activity reach
 * setStatus through a listener registered in onCreate, and setStatus picks which section and
 * buttons are visible. The service is bound in onStart and unbound in onStop, and its callbacks
 * are cleared before unbinding.
 */
package com.oblavan.audiocompressor_paid.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oblavan.android_util.IntentUtil;
import com.oblavan.android_util.Util;
import com.oblavan.android_util.view.NDSpinner;
import com.oblavan.audiocompressor_paid.R;
import com.oblavan.audiocompressor_paid.compress.AdvancedM4A;
import com.oblavan.audiocompressor_paid.compress.CompressFormat;
import com.oblavan.audiocompressor_paid.compress.CompressService;
import com.oblavan.audiocompressor_paid.compress.GetDurationThread;
import com.oblavan.audiocompressor_paid.compress.SimpleM4A;
import com.oblavan.audiocompressor_paid.data.DetailsData;
import com.oblavan.audiocompressor_paid.data.ResultsData;
import com.oblavan.audiocompressor_paid.object.SFile;
import com.oblavan.filepicker.view.FilePickerActivity;
import com.oblavan.tabview.TabMultiplePlaceholderFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tab that holds the compression settings, the running progress and the results. It switches
 * between them by MainActivity's statuses in setStatus. While started, it stays bound to
 * CompressService so that a run outliving the fragment can be shown again.
 */
public class TabCompressFragment extends TabMultiplePlaceholderFragment {

    // -- M4A profiles --

    public static final String PROFILE_LC_AAC = "LC_AAC";
    /**
     * These strings are both the texts shown in the profile spinner and the keys matched with
     * equals when choosing a bit-rate table and the encoder profile name, so the displayed text
     * and the comparisons must stay identical.
     */
    public static final String PROFILE_HE_AAC = "HE_AAC";
    public static final String PROFILE_HE_AAC_V2 = "HE_AAC_V2";

    // -- Bit rate predictions multipliers --

    public static final double[] BIT_RATE_PREDICT_MULTIPLIER = new double[]{2.2, 2.7, 3.2, 4.2, 6.2, 8.2, 10.2, 12.2, 14.2, 16.2, 18.2, 20.2, 22.2, 24.2, 26.2, 28.2, 30.2, 32.2, 34.2, 36.2, 38.2, 40.2, 48.2, 56.2, 64.2, 72.2};

    // -- Values for layouts --

    public static final int[] SAMPLE_RATES_M4A = new int[]{8000, 11025, 12000, 16000, 22050, 24000, 32000, 44100, 48000, 64000, 88200, 96000};
    /**
     * Each BIT_RATE_PREDICT_MULTIPLIER entry is the LC bit rate at the same index divided by 8,
     * plus 0.2. For example, 128k / 8 = 16 gives 16.2, which is bytes per millisecond of audio, so
     * a duration in milliseconds times that value gives the estimated output bytes.
     */
    public static final int[] BIT_RATES_M4A_LC = new int[]{16, 20, 24, 32, 48, 64, 80, 96, 112, 128, 144, 160, 176, 192, 208, 224, 240, 256, 272, 288, 304, 320, 384, 448, 512, 576};
    /**
     * The HE table equals the first ten LC entries and the HE_V2 table the first six, so a
     * bit-rate spinner position picks the same rate in the LC table and in
     * BIT_RATE_PREDICT_MULTIPLIER whichever profile is active. Every table has more than five
     * entries, which keeps the fallback selection 5 in range.
     */
    public static final int[] BIT_RATES_M4A_HE = new int[]{16, 20, 24, 32, 48, 64, 80, 96, 112, 128};
    public static final int[] BIT_RATES_M4A_HE_V2 = new int[]{16, 20, 24, 32, 48, 64};

    /**
     * fabStartDis is shown in place of fabStart while no total duration is known; setStatus and
     * the duration callback in loadDetails swap the two.
     */
    public FloatingActionButton fabStartDis, fabStart, fabCancel, fabFinish;
    public TextView txtFileCount, txtTotalSize;
    public TextView txtTotalLength, txtOutputSize;
    /**
     * laySet, layCom and layRes are the settings, progress and results sections; each status
     * branch of setStatus makes exactly one of them visible.
     */
    public LinearLayout laySet, layCom, layRes;
    public TextView txtPerCom, txtComName, txtSizeCom;
    public TextView txtComOutput, txtComSuccess, txtComError, txtComProgress, txtComComSize;
    public ProgressBar pbCom;
    public SeekBar skbCom;
    public NDSpinner spnChannels, spnM4AProfile, spnBitRate, spnSampleRate;
    /**
     * bitRateTexts and bitRateValues are parallel: the spinner shows the texts and Start reads the
     * value at the same position, so both are cleared and refilled together when the profile
     * changes. sampleRateTexts and sampleRateValues pair the same way.
     */
    public List<String> bitRateTexts, channels, m4aProfiles, sampleRateTexts;
    public List<Integer> bitRateValues, sampleRateValues;
    public LinearLayout layFinishActions, laySeeFiles, layRateUs, layForMode;
    public LinearLayout laySetSimple, laySetAdvanced, layM4AProfile;
    public CheckBox chbAdvancedMode;

    /**
     * Set in onCreate. The fragment reads and writes the activity's shared run state and
     * preferences through it rather than keeping its own copy.
     */
    public MainActivity mainActivity;

    /**
     * Null until the first onServiceConnected; afterwards it keeps the last bound instance, which
     * onStop uses to clear the callbacks.
     */
    private CompressService compressService;

    /**
     * A service that is still compressing (ONGOING) or has finished (FINISH) holds the run. Its
     * file list, details and results are copied back so a recreated fragment shows the same run.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            CompressService.ServiceBinder binder = (CompressService.ServiceBinder) iBinder;
            compressService = binder.getService();
            // Callbacks are attached before the status check, so events from an ONGOING run update
            // this fragment from here on.
            setServiceCallbacks(compressService);

            if (compressService.getStatus() == MainActivity.ONGOING || compressService.getStatus() == MainActivity.FINISH) {
                // The service's list replaces the activity's contents, so the file indexes passed
                // to the callbacks address the same files in mainActivity.fileList.
                mainActivity.fileList.clear();
                mainActivity.fileList.addAll(compressService.getFileList());
                mainActivity.fileAdapter.notifyDataSetChanged();

                // detailsData and resultsData are set before setStatus runs. setStatus reads
                // detailsData's duration to choose between applyDetailsData and a fresh
                // loadDetails, and in FINISH it reads resultsData's success count.
                mainActivity.detailsData = compressService.getDetailsData();
                applyDetailsData();

                mainActivity.resultsData = compressService.getResultsData();
                applyResultsData();

                mainActivity.setStatus(compressService.getStatus());

                // A finished result is handed over only once. The service is reset to READY and
                // stopped so the next bind does not restore it again.
                if (compressService.getStatus() == MainActivity.FINISH) {
                    compressService.setStatus(MainActivity.READY);
                    compressService.stopServiceForeground(true);
                    compressService.stopSelf();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the callbacks are dropped. compressService keeps its reference, so a later
            // onStop can still reach it.
            compressService.setServiceCallbacks(null);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if none is running, so onServiceConnected is
        // reached even when no run is active; its status check then leaves the fragment as it is.
        Intent compress = new Intent(getContext(), CompressService.class);
        getContext().bindService(compress, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check covers an onStop before the first connection. Clearing callbacks before
        // unbinding keeps the service from posting to this fragment's views after it stops.
        if (compressService != null) {
            compressService.setServiceCallbacks(null);
        }
        getContext().unbindService(serviceConnection);
    }

    @Override
    public void onCreate(View rootView, Bundle savedInstanceState) {
        laySet = rootView.findViewById(R.id.laySet);
        layCom = rootView.findViewById(R.id.layCom);
        // The seek bar is the simple-mode compression level; its progress selects an estimate
        // multiplier as 9 - progress.
        skbCom = rootView.findViewById(R.id.skbSettings);

        txtComName = rootView.findViewById(R.id.txtComName);
        txtPerCom = rootView.findViewById(R.id.txtPerCom);
        txtSizeCom = rootView.findViewById(R.id.txtSizeCom);
        pbCom = rootView.findViewById(R.id.pbCom);

        // mainActivity must be set before any listener below runs, since every one of them reads
        // preferences or run state through it.
        mainActivity = (MainActivity) getActivity();

        txtFileCount = rootView.findViewById(R.id.txtFileCount);
        txtTotalSize = rootView.findViewById(R.id.txtTotalSize);
        txtComOutput = rootView.findViewById(R.id.txtDetOutput);
        txtComSuccess = rootView.findViewById(R.id.txtComSuccess);
        txtComError = rootView.findViewById(R.id.txtComError);
        txtComProgress = rootView.findViewById(R.id.txtComProgress);
        txtComComSize = rootView.findViewById(R.id.txtComComSize);
        layRes = rootView.findViewById(R.id.layRes);
        spnBitRate = rootView.findViewById(R.id.spnBitRate);
        spnSampleRate = rootView.findViewById(R.id.spnSampleRate);

        spnChannels = rootView.findViewById(R.id.spnChannels);
        chbAdvancedMode = rootView.findViewById(R.id.chbAdvancedMode);
        spnM4AProfile = rootView.findViewById(R.id.spnM4AProfile);
        laySetSimple = rootView.findViewById(R.id.laySetSimple);
        laySetAdvanced = rootView.findViewById(R.id.laySetAdvanced);
        layM4AProfile = rootView.findViewById(R.id.layM4AProfile);
        txtTotalLength = rootView.findViewById(R.id.txtTotalLength);
        txtOutputSize = rootView.findViewById(R.id.txtOutputSize);
        fabStartDis = rootView.findViewById(R.id.fabStartDis);
        fabStart = rootView.findViewById(R.id.fabStart);
        fabCancel = rootView.findViewById(R.id.fabCancel);
        fabFinish = rootView.findViewById(R.id.fabFinish);
        layForMode = rootView.findViewById(R.id.layForMode);

        layRateUs = rootView.findViewById(R.id.layRateUs);
        laySeeFiles = rootView.findViewById(R.id.laySeeFiles);
        layFinishActions = rootView.findViewById(R.id.layFinishActions);

        // bringToFront raises each button in its parent's drawing order so it stays above the
        // sections it overlaps.
        fabStartDis.bringToFront();
        fabStart.bringToFront();
        fabCancel.bringToFront();
        fabFinish.bringToFront();

        bitRateTexts = new ArrayList<>();
        sampleRateTexts = new ArrayList<>();
        channels = new ArrayList<>();
        m4aProfiles = new ArrayList<>();
        bitRateValues = new ArrayList<>();
        sampleRateValues = new ArrayList<>();

        // Channel counts are kept as text; Start parses the selected text back to an int.
        channels.add("1");
        channels.add("2");
        channels.add("3");
        channels.add("4");
        channels.add("5");
        channels.add("6");

        m4aProfiles.add(PROFILE_LC_AAC);
        m4aProfiles.add(PROFILE_HE_AAC);
        m4aProfiles.add(PROFILE_HE_AAC_V2);

        // Sample rates are shown with an Hz suffix, while sampleRateValues keeps the plain integer
        // at the same index.
        for (int sampleRate : SAMPLE_RATES_M4A) {
            sampleRateTexts.add(sampleRate + "Hz");
            sampleRateValues.add(sampleRate);
        }

        // Toggling the mode swaps the two settings sections and recomputes the estimate with that
        // mode's multiplier, so the shown size follows the visible controls.
        chbAdvancedMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    laySetAdvanced.setVisibility(View.VISIBLE);
                    laySetSimple.setVisibility(View.GONE);

                    // The saved bit-rate position is restored only when it fits the current list.
                    // A saved LC position such as 20 does not fit the HE list of 10, so the
                    // fallback 5 (64k) is used instead.
                    int bitRateIndex = mainActivity.preferences.getInt(getString(R.string.pref_key_bit_rate), 5);
                    if (bitRateIndex < bitRateValues.size()) {
                        spnBitRate.setSelection(bitRateIndex);
                    } else {
                        spnBitRate.setSelection(5);
                    }

                    // The estimate needs a known duration; with no detailsData or a duration of 0,
                    // the previous text is left unchanged. Example: 180000 ms at position 9 (128k,
                    // multiplier 16.2) gives 2,916,000 bytes.
                    if (mainActivity.detailsData != null && mainActivity.detailsData.getTotalDuration() > 0) {
                        long outSize = (long) (mainActivity.detailsData.getTotalDuration() * BIT_RATE_PREDICT_MULTIPLIER[spnBitRate.getSelectedItemPosition()]);
                        txtOutputSize.setText(String.format(" ≈ %s", Util.bytesToString(outSize, false)));
                        mainActivity.detailsData.setOutSize(outSize);
                    }
                } else {
                    laySetAdvanced.setVisibility(View.GONE);
                    laySetSimple.setVisibility(View.VISIBLE);
                    if (mainActivity.detailsData != null && mainActivity.detailsData.getTotalDuration() > 0) {
                        // Simple mode maps the seek bar inversely onto the multiplier list:
                        // progress 0 uses index 9 (16.2), and the default progress 4 uses index 5
                        // (8.2).
                        long outSize = (long) (mainActivity.detailsData.getTotalDuration() * BIT_RATE_PREDICT_MULTIPLIER[9 - skbCom.getProgress()]);
                        txtOutputSize.setText(String.format(" ≈ %s", Util.bytesToString(outSize, false)));
                        mainActivity.detailsData.setOutSize(outSize);
                    }
                }
                // The mode is saved on every change, including when setChecked in onCreate changes
                // the state.
                SharedPreferences.Editor editor = mainActivity.preferences.edit();
                editor.putBoolean(getString(R.string.pref_key_advanced_mode), isChecked);
                editor.apply();
            }
        });
        spnBitRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int index = spnBitRate.getSelectedItemPosition();
                // Besides the label, the new size is written into detailsData so that
                // applyDetailsData later shows the same figure.
                if (mainActivity.detailsData != null && mainActivity.detailsData.getTotalDuration() > 0) {
                    long outSize = (long) (mainActivity.detailsData.getTotalDuration() * BIT_RATE_PREDICT_MULTIPLIER[index]);
                    txtOutputSize.setText(String.format(" ≈ %s", Util.bytesToString(outSize, false)));
                    mainActivity.detailsData.setOutSize(outSize);
                }
                SharedPreferences.Editor editor = mainActivity.preferences.edit();
                // Only the position is stored, so its meaning depends on the profile list active
                // when it is read back; the size check on restore guards that.
                editor.putInt(getString(R.string.pref_key_bit_rate), spnBitRate.getSelectedItemPosition());
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spnSampleRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Sample-rate and channel positions are saved the same way and read back in
                // onCreate.
                SharedPreferences.Editor editor = mainActivity.preferences.edit();
                editor.putInt(getString(R.string.pref_key_sample_rate), spnSampleRate.getSelectedItemPosition());
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spnChannels.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SharedPreferences.Editor editor = mainActivity.preferences.edit();
                editor.putInt(getString(R.string.pref_key_channels), spnChannels.getSelectedItemPosition());
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spnM4AProfile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The profile text decides which bit-rate table fills the shared lists; the three
                // tables differ only in length.
                String profile = spnM4AProfile.getSelectedItem().toString();

                bitRateTexts.clear();
                bitRateValues.clear();

                if (profile.equals(PROFILE_LC_AAC)) {
                    for (int bitRate : BIT_RATES_M4A_LC) {
                        bitRateTexts.add(bitRate + "k");
                        bitRateValues.add(bitRate);
                    }
                } else if (profile.equals(PROFILE_HE_AAC)) {
                    for (int bitRate : BIT_RATES_M4A_HE) {
                        bitRateTexts.add(bitRate + "k");
                        bitRateValues.add(bitRate);
                    }
                } else if (profile.equals(PROFILE_HE_AAC_V2)) {
                    for (int bitRate : BIT_RATES_M4A_HE_V2) {
                        bitRateTexts.add(bitRate + "k");
                        bitRateValues.add(bitRate);
                    }
                }
                // The spinner gets a new adapter over the refilled list, and only then is a
                // selection restored within its range.
                spnBitRate.setDefaultAdapter(bitRateTexts);

                int bitRateIndex = mainActivity.preferences.getInt(getString(R.string.pref_key_bit_rate), 5);
                if (bitRateIndex < bitRateValues.size()) {
                    spnBitRate.setSelection(bitRateIndex);
                } else {
                    // Position 5 is valid for all three tables, since the shortest has six
                    // entries.
                    spnBitRate.setSelection(5);
                }

                SharedPreferences.Editor editor = mainActivity.preferences.edit();
                editor.putInt(getString(R.string.pref_key_m4a_profile), spnM4AProfile.getSelectedItemPosition());
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Adapters are set after the listeners, so selections made from here on reach the handlers
        // above.
        spnChannels.setDefaultAdapter(channels);
        spnM4AProfile.setDefaultAdapter(m4aProfiles);
        spnSampleRate.setDefaultAdapter(sampleRateTexts);

        // This runs before the seek bar listener is attached, so restoring the level neither saves
        // it again nor touches the estimate. The default level 4 maps to multiplier index 5.
        skbCom.setProgress(mainActivity.preferences.getInt(getString(R.string.pref_key_com_level), 4));

        fabStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ONGOING is set before the progress fields are reset, so the progress section
                // starts at 0%, 0 bytes and file 1 of N rather than showing values left from an
                // earlier run.
                mainActivity.setStatus(MainActivity.ONGOING);
                txtPerCom.setText(String.format(Locale.getDefault(), "%d%%", 0));

                txtSizeCom.setText(Util.bytesToString(0, false));
                txtComName.setText("");
                pbCom.setProgress(0);
                txtComProgress.setText(String.format(Locale.getDefault(), "%s (%d/%d)", getString(R.string.compressing), 1, mainActivity.fileList.size()));
                // Every file starts as READY, which clears markers from a previous run before the
                // service reports STARTED, SUCCESSFUL or ERROR for each index.
                for (SFile sFile : mainActivity.fileList) {
                    sFile.setStatus(SFile.READY);
                }

                // Values are read by spinner position from the parallel lists; the channel text
                // falls back to 2 if it does not parse.
                int bitRate = bitRateValues.get(spnBitRate.getSelectedItemPosition());
                int sampleRate = sampleRateValues.get(spnSampleRate.getSelectedItemPosition());
                int channels = Util.parseIntWithDefault(spnChannels.getSelectedItem().toString(), 2);
                String m4AProfileStr = spnM4AProfile.getSelectedItem().toString();

                CompressFormat compressFormat;

                // Advanced mode sends explicit encoder parameters, with the profile renamed to
                // aac_he, aac_he_v2 or aac_lc (any other text gives aac_lc). Simple mode sends
                // only the seek bar level to SimpleM4A.
                if (chbAdvancedMode.isChecked()) {
                    String m4AProfile;

                    if (m4AProfileStr.equals(PROFILE_HE_AAC)) {
                        m4AProfile = "aac_he";
                    } else if (m4AProfileStr.equals(PROFILE_HE_AAC_V2)) {
                        m4AProfile = "aac_he_v2";
                    } else {
                        m4AProfile = "aac_lc";
                    }

                    compressFormat = new AdvancedM4A(bitRate, sampleRate, channels, m4AProfile);
                } else {
                    int level = skbCom.getProgress();
                    compressFormat = new SimpleM4A(level);
                }

                // The run's inputs travel to the service as extras. The service then holds its own
                // status, list and data, which onServiceConnected copies back after a rebind.
                Intent intent = new Intent(getContext(), CompressService.class);
                intent.putExtra(CompressService.COMMAND, CompressService.COMMAND_COMPRESS);
                intent.putExtra(CompressService.PARAM_FILE_LIST, mainActivity.fileList);
                intent.putExtra(CompressService.PARAM_OUTPUT_DIR, mainActivity.outFolder);
                intent.putExtra(CompressService.PARAM_COMPRESS_FORMAT, compressFormat);
                intent.putExtra(CompressService.PARAM_DETAILS_DATA, mainActivity.detailsData);

                // Old results are cleared first, so FINISH can only show results set by this
                // run's onFinish.
                mainActivity.resultsData = null;
                // ContextCompat.startForegroundService makes the foreground start on platform
                // versions that require it and a plain startService on older ones.
                ContextCompat.startForegroundService(mainActivity.getApplicationContext(), intent);
            }
        });
        // Later level changes refresh the estimate with multiplier 9 - progress and save the
        // level.
        skbCom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (mainActivity.detailsData != null && mainActivity.detailsData.getTotalDuration() > 0) {
                    long outSize = (long) (mainActivity.detailsData.getTotalDuration() * BIT_RATE_PREDICT_MULTIPLIER[9 - progress]);
                    txtOutputSize.setText(String.format(" ≈ %s", Util.bytesToString(outSize, false)));
                    mainActivity.detailsData.setOutSize(outSize);
                }

                SharedPreferences.Editor editor = mainActivity.preferences.edit();
                editor.putInt(getString(R.string.pref_key_com_level), progress);
                editor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Cancel and Finish hand control to the activity, which decides the next status.
        fabCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.back();
            }
        });
        fabFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.finishCompressView();
            }
        });

        // Saved settings are restored with these defaults: channel position 1 ("2"), profile
        // position 1 (HE_AAC) and sample-rate position 7 (44100Hz).
        boolean advanced = mainActivity.preferences.getBoolean(getString(R.string.pref_key_advanced_mode), false);
        int channelsIndex = mainActivity.preferences.getInt(getString(R.string.pref_key_channels), 1);
        int m4aProfileIndex = mainActivity.preferences.getInt(getString(R.string.pref_key_m4a_profile), 1);
        int sampleRateIndex = mainActivity.preferences.getInt(getString(R.string.pref_key_sample_rate), 7);

        // The sections are set directly as well as through setChecked, because the checkbox
        // listener fires only when the checked state actually changes.
        if (advanced) {
            laySetSimple.setVisibility(View.GONE);
            laySetAdvanced.setVisibility(View.VISIBLE);
        } else {
            laySetSimple.setVisibility(View.VISIBLE);
            laySetAdvanced.setVisibility(View.GONE);
        }
        chbAdvancedMode.setChecked(advanced);
        spnChannels.setSelection(channelsIndex);
        spnM4AProfile.setSelection(m4aProfileIndex);
        spnSampleRate.setSelection(sampleRateIndex);

        // The bit-rate lists are filled here for the restored profile, so the bit-rate spinner has
        // entries and a restored selection without waiting for the profile listener.
        String profile = spnM4AProfile.getSelectedItem().toString();
        if (profile.equals(PROFILE_LC_AAC)) {
            for (int bitRate : BIT_RATES_M4A_LC) {
                bitRateTexts.add(bitRate + "k");
                bitRateValues.add(bitRate);
            }
        } else if (profile.equals(PROFILE_HE_AAC)) {
            for (int bitRate : BIT_RATES_M4A_HE) {
                bitRateTexts.add(bitRate + "k");
                bitRateValues.add(bitRate);
            }
        } else if (profile.equals(PROFILE_HE_AAC_V2)) {
            for (int bitRate : BIT_RATES_M4A_HE_V2) {
                bitRateTexts.add(bitRate + "k");
                bitRateValues.add(bitRate);
            }
        }
        spnBitRate.setDefaultAdapter(bitRateTexts);

        int bitRateIndex = mainActivity.preferences.getInt(getString(R.string.pref_key_bit_rate), 5);
        if (bitRateIndex < bitRateValues.size()) {
            spnBitRate.setSelection(bitRateIndex);
        } else {
            spnBitRate.setSelection(5);
        }

        layRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.intentRateApp(mainActivity);
            }
        });

        laySeeFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the output folder and is limited to m4a files; nothing opens
                // while the folder does not exist yet.
                if (new File(mainActivity.outFolder).exists()) {
                    Intent browser = new Intent(mainActivity, FilePickerActivity.class);
                    browser.putExtra("fp_init_dir", mainActivity.outFolder);
                    browser.putExtra("fp_extensions", new String[]{"m4a"});
                    browser.putExtra("fp_mode", 3);
                    browser.putExtra("fp_title", getString(R.string.see_files));
                    browser.putExtra("fp_create_init_dir", true);
                    startActivity(browser);
                }
            }
        });

        // The listener forwards each status the activity reports into setStatus, keeping this
        // tab's sections in step with the activity.
        mainActivity.addActivityEventListener(new MainActivity.ActivityEventListener() {
            @Override
            public void onStatusChange(int status) {
                setStatus(status);
            }
        });

        // Starts in the settings state. onServiceConnected may move it to ONGOING or FINISH once the
        // service is bound.
        setStatus(MainActivity.READY);
    }

    /**
     * Redraws the progress section from progressData, which onFinish resets to null; nothing
     * changes while it is null. The index is shown one-based, so index 0 of 3 files reads (1/3).
     */
    public void applyProgressData() {
        if (mainActivity.progressData != null) {
            txtComName.setText(mainActivity.progressData.getCurrentFilename());
            txtComProgress.setText(String.format(Locale.getDefault(), "%s (%d/%d)", getString(R.string.compressing), mainActivity.progressData.getCurrentIndex() + 1, mainActivity.fileList.size()));
            pbCom.setProgress(mainActivity.progressData.getCurrentProgress());
            txtPerCom.setText(String.format(Locale.getDefault(), "%d%%", mainActivity.progressData.getCurrentProgress()));
            txtSizeCom.setText(Util.bytesToString(mainActivity.progressData.getCurrentSize(), false));
        }
    }

    /**
     * Sums file sizes at once with File.length and measures durations on a GetDurationThread. The
     * total duration, in milliseconds, arrives through onFinish and is posted to the UI thread
     * before any view changes.
     */
    public void loadDetails() {
        long totalSize = 0;
        for (SFile sFile : mainActivity.fileList) {
            // File.length returns 0 for a file that does not exist, so a missing file adds nothing
            // to the total.
            totalSize += sFile.getFile().length();
        }

        txtFileCount.setText(String.format(Locale.getDefault(), "%d", mainActivity.fileList.size()));
        txtTotalSize.setText(Util.bytesToString(totalSize, false));

        // These placeholders stay until the duration thread reports a positive total; with 0 or
        // less they are never replaced, and Start stays disabled.
        txtTotalLength.setText("...");
        txtOutputSize.setText(" ...");
        txtComOutput.setText(String.format(Locale.getDefault(), " %s", mainActivity.outFolder));

        mainActivity.getDurationThread = new GetDurationThread(mainActivity, mainActivity.fileList);
        mainActivity.getDurationThread.setOnFinishListener(new GetDurationThread.OnFinishListener() {
            @Override
            public void onFinish(final long totalDuration) {
                mainActivity.runOnUiThreadCompat(new Runnable() {
                    @Override
                    public void run() {
                        if (totalDuration > 0) {
                            // totalDuration is in milliseconds, and dividing by 1000 gives whole
                            // seconds; for example, 185400 ms is shown as 185 seconds.
                            txtTotalLength.setText(Util.secondsToTimeString(totalDuration / 1000));

                            // The multiplier follows whichever mode is checked when the result
                            // arrives, using the same index rules as the listeners.
                            double multiplier;
                            if (chbAdvancedMode.isChecked()) {
                                multiplier = BIT_RATE_PREDICT_MULTIPLIER[spnBitRate.getSelectedItemPosition()];
                            } else {
                                multiplier = BIT_RATE_PREDICT_MULTIPLIER[9 - skbCom.getProgress()];
                            }

                            long outSize = (long) (totalDuration * multiplier);
                            txtOutputSize.setText(String.format(" ≈ %s", Util.bytesToString(outSize, false)));

                            // Once the duration is non-zero, setStatus reuses this detailsData
                            // instead of measuring again.
                            mainActivity.detailsData.setTotalDuration(totalDuration);
                            mainActivity.detailsData.setOutSize(outSize);

                            // Start is enabled only if the status is still SETTINGS, since it may
                            // have changed while durations were read.
                            if (mainActivity.getStatus() == MainActivity.SETTINGS) {
                                fabStartDis.hide();
                                fabStart.show();
                            }
                        }
                    }
                });
            }
        });

        // Assigned before the thread starts, so the finish callback finds a non-null detailsData
        // to write into.
        mainActivity.detailsData = new DetailsData(mainActivity.fileList.size(), totalSize, 0, mainActivity.outFolder, 0);
        mainActivity.getDurationThread.start();
    }

    /**
     * Redraws the detail labels from detailsData alone, without reading files or starting a
     * thread. It is used when the data came from the service or from an earlier duration read.
     */
    void applyDetailsData() {
        if (mainActivity.detailsData != null) {
            txtFileCount.setText(String.format(Locale.getDefault(), "%d",
                    mainActivity.detailsData.getFileCount()));
            txtTotalSize.setText(Util.bytesToString(mainActivity.detailsData.getTotalFilesize()
                    , false));
            txtTotalLength.setText(Util.secondsToTimeString(mainActivity.detailsData.getTotalDuration() / 1000));
            txtComOutput.setText(String.format(Locale.getDefault(), " %s",
                    mainActivity.detailsData.getOutDir()));
            txtOutputSize.setText(String.format(" ≈ %s",
                    Util.bytesToString(mainActivity.detailsData.getOutSize(), false)));
        }
    }

    /**
     * Writes the error count, success count and compressed size into the results section; it does
     * nothing while resultsData is null.
     */
    void applyResultsData() {
        if (mainActivity.resultsData != null) {
            txtComError.setText(String.format(Locale.getDefault(), " %d", mainActivity.resultsData.getError()));
            txtComSuccess.setText(String.format(Locale.getDefault(), " %d", mainActivity.resultsData.getSuccess()));
            txtComComSize.setText(String.format(" %s", Util.bytesToString(mainActivity.resultsData.getCompressedSize(), false)));
        }
    }

    /**
     * READY: settings only, no buttons. SETTINGS: settings with Cancel, and Start enabled once a
     * duration is known. ONGOING: progress view. FINISH: results view with Finish. SETTINGS to
     * FINISH reuse detailsData when its duration is non-zero, otherwise reload details, and switch
     * the pager to page 1.
     */
    public void setStatus(int status) {
        if (status == MainActivity.READY) {
            fabCancel.hide();
            fabStart.hide();
            fabStartDis.hide();
            fabFinish.hide();
            layFinishActions.setVisibility(View.GONE);

            laySet.setVisibility(View.VISIBLE);
            layForMode.setVisibility(View.VISIBLE);
            layCom.setVisibility(View.GONE);
            layRes.setVisibility(View.GONE);
        } else if (status == MainActivity.SETTINGS) {
            fabCancel.show();
            fabFinish.hide();
            layFinishActions.setVisibility(View.GONE);

            laySet.setVisibility(View.VISIBLE);
            layForMode.setVisibility(View.VISIBLE);
            layCom.setVisibility(View.GONE);
            layRes.setVisibility(View.GONE);

            // A non-zero duration means details were already measured, so they are shown and Start
            // is enabled at once. Otherwise the durations are measured again, and Start waits for
            // that thread.
            if (mainActivity.detailsData != null && mainActivity.detailsData.getTotalDuration() != 0) {
                applyDetailsData();
                fabStartDis.hide();
                fabStart.show();
            } else {
                fabStartDis.show();
                fabStart.hide();
                loadDetails();
            }

            mainActivity.tabMainFragment.getViewPager().setCurrentItem(1);
        } else if (status == MainActivity.ONGOING) {
            fabCancel.show();
            fabStartDis.hide();
            fabStart.hide();
            fabFinish.hide();
            layFinishActions.setVisibility(View.GONE);

            laySet.setVisibility(View.GONE);
            layForMode.setVisibility(View.GONE);
            layCom.setVisibility(View.VISIBLE);
            layRes.setVisibility(View.GONE);

            // Details may be reloaded here too, but Start stays hidden, because loadDetails
            // enables it only in SETTINGS.
            if (mainActivity.detailsData != null && mainActivity.detailsData.getTotalDuration() != 0) {
                applyDetailsData();
            } else {
                loadDetails();
            }

            // Progress is redrawn from the stored progressData, so a restored run shows its last
            // reported state rather than zeros.
            applyProgressData();

            mainActivity.tabMainFragment.getViewPager().setCurrentItem(1);
        } else if (status == MainActivity.FINISH) {
            fabCancel.hide();
            fabStartDis.hide();
            fabStart.hide();
            fabFinish.show();
            // Requires resultsData to be set. onFinish assigns it before requesting FINISH.
            if (mainActivity.resultsData.getSuccess() > 0) {
                layFinishActions.setVisibility(View.VISIBLE);
            } else {
                layFinishActions.setVisibility(View.GONE);
            }

            laySet.setVisibility(View.GONE);
            layForMode.setVisibility(View.GONE);
            layCom.setVisibility(View.GONE);
            layRes.setVisibility(View.VISIBLE);

            if (mainActivity.detailsData != null && mainActivity.detailsData.getTotalDuration() != 0) {
                applyDetailsData();
            } else {
                loadDetails();
            }
            applyResultsData();

            mainActivity.tabMainFragment.getViewPager().setCurrentItem(1);
        }
    }

    /**
     * Registers the handlers CompressService calls during a run. Each handler posts its view work
     * through runOnUiThreadCompat, so views are touched on the UI thread whatever thread calls it.
     * The index arguments address mainActivity.fileList, which must match the list the service is
     * working through.
     */
    private void setServiceCallbacks(CompressService service) {
        service.setServiceCallbacks(new CompressService.ServiceCallbacks() {
            @Override
            public void onStart(final int index, File file, int total) {

                mainActivity.runOnUiThreadCompat(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.fileList.get(index).setStatus(SFile.STARTED);
                        mainActivity.fileAdapter.notifyDataSetChanged();
                        // The bar restarts at 0 for each file, and onProgress then moves it.
                        pbCom.setProgress(0);
                    }
                });
            }

            @Override
            public void onProgress(final String currentFilename, final int currentIndex, final int currentProgress, final long currentSize) {

                mainActivity.runOnUiThreadCompat(new Runnable() {
                    @Override
                    public void run() {
                        // The same currentProgress value drives both the bar and the percent text.
                        pbCom.setProgress(currentProgress);
                        txtPerCom.setText(String.format(Locale.getDefault(), "%d%%", currentProgress));
                        txtSizeCom.setText(Util.bytesToString(currentSize, false));
                        txtComName.setText(currentFilename);
                        txtComProgress.setText(String.format(Locale.getDefault(), "%s (%d/%d)", getString(R.string.compressing), currentIndex + 1, mainActivity.fileList.size()));
                    }
                });
            }

            @Override
            public void onFailure(final int index, File file, int total) {

                mainActivity.runOnUiThreadCompat(new Runnable() {
                    @Override
                    public void run() {
                        // A failed file is marked ERROR by its index; the failure count itself
                        // arrives separately in onFinish.
                        mainActivity.fileList.get(index).setStatus(SFile.ERROR);
                        mainActivity.fileAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onSuccess(final int index, File file, int total) {

                mainActivity.runOnUiThreadCompat(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.fileList.get(index).setStatus(SFile.SUCCESSFUL);
                        mainActivity.fileAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFinish(final int total, final int success, final int error, final long compressedSize, final String[] outFiles) {

                // Results are stored before FINISH is posted because setStatus(FINISH) reads them.
                mainActivity.resultsData = new ResultsData(success, error, compressedSize, outFiles);
                // progressData is cleared so that a later applyProgressData does not redraw this
                // run's last file.
                mainActivity.progressData = null;

                // Reset to READY before stopping, so a later bind does not restore this run again.
                compressService.setStatus(MainActivity.READY);
                // stopSelf does not destroy the service while this fragment is still bound to it;
                // the service ends once onStop unbinds.
                service.stopServiceForeground(true);
                service.stopSelf();

                mainActivity.runOnUiThreadCompat(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.setStatus(MainActivity.FINISH);
                    }
                });


            }

            @Override
            public void onCancel(final int index, File file, int total) {

                mainActivity.runOnUiThreadCompat(new Runnable() {
                    @Override
                    public void run() {
                        // A cancelled file goes back to READY rather than ERROR, so it is not
                        // shown as failed.
                        mainActivity.fileList.get(index).setStatus(SFile.READY);
                        mainActivity.fileAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public int placeHolderLayout() {
        // The layout resource handed to the base fragment; onCreate then looks up its views from
        // the rootView it receives.
        return R.layout.compress_fragment;
    }
}
