/*
 * Manages the list tab of the compressor, where input files are queued and the output folder is
 * chosen before compression. The file list and its adapter live in MainActivity; this fragment
 * attaches the adapter to its RecyclerView and publishes its placeholder text and ready button
 * back to the activity. Picker results come back through onActivityResult: picked files are merged
 * into the list without duplicates and sorted, and a picked folder is stored before the compress
 * view opens. Status changes reported by MainActivity drive setStatus, which shows or hides the
 * button and placeholder.
 */
package com.oblavan.audiocompressor_paid.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblavan.android_util.Util;
import com.oblavan.audiocompressor_paid.R;
import com.oblavan.audiocompressor_paid.adapter.FileAdapter;
import com.oblavan.audiocompressor_paid.adapter.FileAdapterTouchHelper;
import com.oblavan.audiocompressor_paid.object.SFile;
import com.oblavan.filepicker.media.SoundMedia;
import com.oblavan.filepicker.media.VideoMedia;
import com.oblavan.filepicker.view.FilePickerActivity;
import com.oblavan.tabview.TabMultiplePlaceholderFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.Collections;

public class TabListFragment extends TabMultiplePlaceholderFragment {

    public MainActivity mainActivity;
    public RecyclerView recyclerView;
    public TextView txtFPlaceHolder;
    public FloatingActionButton fabReady;


    @Override
    public int placeHolderLayout() {
        return R.layout.filelist_fragment;
    }

    @Override
    public void onCreate(View rootView, Bundle savedInstanceState) {
        // The host must be MainActivity, or this cast throws; onCreate also expects its
        // fileAdapter, btnAdd and menu to exist already, since they are dereferenced below.
        mainActivity = (MainActivity) getActivity();

        // Initialize objects:
        recyclerView = rootView.findViewById(R.id.recFiles);
        txtFPlaceHolder = rootView.findViewById(R.id.txtFPlaceHolder);
        // The activity gets references to these views, so code holding the activity can toggle the
        // same placeholder and button.
        mainActivity.txtFPlaceHolder = txtFPlaceHolder;
        fabReady = rootView.findViewById(R.id.fabReady);
        mainActivity.fabReady = fabReady;
        mainActivity.fabReady.bringToFront();

        // Set onclick listeners:
        fabReady.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The folder must be set and still exist on disk. Otherwise the picker is opened
                // first, and its result branch in onActivityResult opens the compress view once a
                // folder is chosen.
                if (mainActivity.outFolder != null && new File(mainActivity.outFolder).exists()) {
                    mainActivity.openCompressView();
                } else {
                    // Ask for an output folder first
                    Intent intent = new Intent(getContext(), FilePickerActivity.class);
                    intent.putExtra("fp_mode", 1);
                    intent.putExtra("fp_title", getString(R.string.select_output_folder));
                    // This request code must match the folder branch in onActivityResult.
                    startActivityForResult(intent, 34547);
                }
            }
        });

        mainActivity.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), FilePickerActivity.class);
                intent.putExtra("fp_mode", 0);
                // Both extension lists are joined so the picker offers audio and video files
                // together.
                String[] allSupportedExtensions = Util.concatArrays(new String[][]{SoundMedia.FILE_EXTENSIONS, VideoMedia.FILE_EXTENSIONS});
                intent.putExtra("fp_extensions", allSupportedExtensions);
                intent.putExtra("fp_title", getString(R.string.selectfiles));
                // This request code must match the file branch in onActivityResult.
                startActivityForResult(intent, 34548);
            }
        });

        // Runs after a row is removed; only when the list becomes empty does it disable the clear
        // menu item, show the placeholder and hide the button.
        mainActivity.fileAdapter.setItemRemoveListener(new FileAdapter.OnItemRemoveListener() {
            @Override
            public void onItemRemove(int position) {
                if(mainActivity.fileList.size() <1){
                    mainActivity.menu.getMenu().findItem(R.id.menu_clear).setEnabled(false);
                    txtFPlaceHolder.setVisibility(View.VISIBLE);
                    fabReady.hide();
                }
            }
        });

        // Initialize recycler view:
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mainActivity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        recyclerView.setAdapter(mainActivity.fileAdapter);

        // Touch gestures on rows reach the shared adapter through FileAdapterTouchHelper.
        ItemTouchHelper.Callback callback = new FileAdapterTouchHelper(mainActivity.fileAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        // The activity's status changes are forwarded to setStatus for the rest of this fragment's
        // life.
        mainActivity.addActivityEventListener(new MainActivity.ActivityEventListener() {
            @Override
            public void onStatusChange(int status) {
                setStatus(status);
            }
        });

        // READY shows or hides the button from the current list size.
        setStatus(MainActivity.READY);
    }


    /**
     * Compares absolute paths one by one, so adding n picked files to a list of m entries costs up
     * to n times m comparisons.
     */
    private boolean fileListContains(SFile newSFile) {
        for (SFile sFile : mainActivity.fileList) {
            if (sFile.getFile().getAbsolutePath().equals(newSFile.getFile().getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    // Event called when files or the output folder are selected in the picker:
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // File results: each picked path becomes an SFile in the READY state.
        if (requestCode == 34548 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getStringArrayExtra("fp_selected_files").length > 0) {
                String[] paths = data.getStringArrayExtra("fp_selected_files");

                boolean changed = false;

                // Example: the list holds /a.mp3 and the user picks /a.mp3 and /b.mp3; only /b.mp3
                // is added and changed becomes true.
                for (String path : paths) {
                    File f = new File(path);
                    SFile audioFile = new SFile(f, SFile.READY);

                    if (!fileListContains(audioFile)) {
                        mainActivity.fileList.add(audioFile);
                        changed = true;
                    }
                }

                // The list is sorted, the views updated and the adapter refreshed only when
                // something was added, so re-picking files already listed changes nothing.
                // Collections.sort relies on SFile's natural ordering.
                if (changed) {
                    Collections.sort(mainActivity.fileList);
                    txtFPlaceHolder.setVisibility(View.INVISIBLE);
                    fabReady.show();
                    mainActivity.fileAdapter.notifyDataSetChanged();
                    if(mainActivity.fileList.size() >0){
                        mainActivity.menu.getMenu().findItem(R.id.menu_clear).setEnabled(true);
                    }
                }
            }
        }

        // Folder results: only the first returned path is used.
        if (requestCode == 34547 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getStringArrayExtra("fp_selected_files").length > 0) {
                String[] paths = data.getStringArrayExtra("fp_selected_files");
                if (paths.length > 0 && paths[0] != null) {
                    // The folder is set on the activity at once; apply writes the preference in
                    // the background, so this sequence does not block on storage.
                    mainActivity.setOutFolder(paths[0]);
                    SharedPreferences.Editor preferencesEditor = mainActivity.preferences.edit();
                    preferencesEditor.putString(getString(R.string.pref_key_output_folder), paths[0]);
                    preferencesEditor.apply();
                    // Continues to the compress view, the same step the ready button takes when a
                    // folder already exists.
                    mainActivity.openCompressView();
                }
            }
        }

    }

    /**
     * SETTINGS, ONGOING and FINISH all hide both views; only READY depends on the list size. Any
     * other value leaves the views as they are.
     */
    public void setStatus(int status) {
        if (status == MainActivity.READY) {
            // Example: with three files queued, READY shows the button and removes the placeholder
            // from the layout; with none, it hides the button and shows the placeholder.
            if (mainActivity.fileList.size() > 0) {
                fabReady.show();
                txtFPlaceHolder.setVisibility(View.GONE);
            } else {
                fabReady.hide();
                txtFPlaceHolder.setVisibility(View.VISIBLE);
            }
        } else if (status == MainActivity.SETTINGS) {
            fabReady.hide();
            txtFPlaceHolder.setVisibility(View.GONE);
        } else if (status == MainActivity.ONGOING) {
            fabReady.hide();
            txtFPlaceHolder.setVisibility(View.GONE);
        } else if (status == MainActivity.FINISH) {
            fabReady.hide();
            txtFPlaceHolder.setVisibility(View.GONE);
        }
    }

}
