/*
 * Drives the picker from one string, currentDir. showDir fills the shared item list, the path bar
 * and the confirm state from it, and openDir wraps showDir to save and restore scroll positions
 * through the ScrollController. Clicks on folders, path-bar entries and Back lead to openDir,
 * while a delete in the file dialog lists the same folder again through showDir. Listing starts
 * only after write access to external storage is granted, either at once or from the permission
 * callback. The sentinel STORAGE_PATHS stands for the list of storage roots, not a real folder.
 */
package com.oblavan.filepicker.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblavan.android_util.FileUtil;
import com.oblavan.android_util.classes.ActivityCompat;
import com.oblavan.filepicker.R;
import com.oblavan.filepicker.controller.FilePickerAdapter;
import com.oblavan.filepicker.controller.ScrollController;
import com.oblavan.filepicker.controller.SelectedItemList;
import com.oblavan.filepicker.model.FileListItem;
import com.oblavan.filepicker.model.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lists storages and folders. Extras: fp_mode (0 select several files, 1 select a folder, 2 and 3
 * browse files), fp_title, fp_init_dir, fp_create_init_dir, fp_extensions. A confirmed choice
 * returns RESULT_OK with the paths in fp_selected_files.
 */
public class FilePickerActivity extends ActivityCompat {
    /**
     * The asterisks keep this value apart from any absolute path, which starts with a separator.
     */
    public static final String STORAGE_PATHS = "*storagePaths*";
    private static final int REQUEST_STORAGE_PERMISSION = 1;

    public int pickerMode;
    /**
     * Stays null until start lists the first folder; onBackPressed checks for null because Back
     * can come before permission is granted.
     */
    private String currentDir;
    private String initDir;
    private boolean createInitDir;
    /**
     * Null means no filter. Otherwise a file is listed only when its lower-case extension, without
     * the dot, is in the list, so entries must be given like "mp3".
     */
    private List<String> extensions;

    /**
     * Passed to the adapter and refilled in place by showDir, which then calls
     * notifyDataSetChanged.
     */
    private final List<FileListItem> items = new ArrayList<>();
    /**
     * showDir never clears it, so files picked in several folders add up until the choice is
     * confirmed.
     */
    private final SelectedItemList selectedItemList = new SelectedItemList();
    private final ScrollController scrollController = new ScrollController();
    private FilePickerAdapter adapter;
    private LinearLayoutManager layoutManager;
    private PathBar pathBar;
    private Button btnConfirm;
    private FileViewDialog fileViewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_picker_activity);

        Intent intent = getIntent();
        pickerMode = intent.getIntExtra("fp_mode", 0);
        initDir = intent.getStringExtra("fp_init_dir");
        createInitDir = intent.getBooleanExtra("fp_create_init_dir", false);
        String[] extensionArray = intent.getStringArrayExtra("fp_extensions");
        extensions = extensionArray != null ? Arrays.asList(extensionArray) : null;
        String title = intent.getStringExtra("fp_title");
        // Without fp_title, the activity and the title view keep the titles from the manifest and
        // the layout.
        if (title != null) {
            setTitle(title);
            ((TextView) findViewById(R.id.txtPickerTitle)).setText(title);
        }

        pathBar = findViewById(R.id.pathBar);
        btnConfirm = findViewById(R.id.btnConfirm);
        Button btnSelectAll = findViewById(R.id.btnSelectAll);
        Button btnSelectClear = findViewById(R.id.btnSelectClear);
        RecyclerView recyclerView = findViewById(R.id.recPickerFiles);

        adapter = new FilePickerAdapter(items, this, selectedItemList);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // After a delete, the file is dropped from the selection and the same folder is listed
        // again through showDir, which leaves saved scroll positions alone.
        fileViewDialog = new FileViewDialog(this, new FileViewDialog.OnDeleteListener() {
            @Override
            public void onDelete(File file) {
                selectedItemList.removeSelectedItem(file.getAbsolutePath());
                showDir(currentDir);
            }
        });

        adapter.setItemOnClickListener(new FilePickerAdapter.OnItemClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder viewHolder, int position) {
                File file = items.get(position).getFile();
                if (file.isDirectory()) {
                    openDir(file.getAbsolutePath());
                } else {
                    fileViewDialog.show(file);
                }
            }
        });

        pathBar.setOnPathClickListener(new PathBar.OnPathClickListener() {
            @Override
            public void onClick(String path) {
                openDir(path);
            }
        });

        selectedItemList.setItemsChangeListener(new SelectedItemList.ItemsChangeListener() {
            @Override
            public void onItemsChange(int size) {
                // E.g. size 3 gives the select string followed by " (3)"; size 0 disables the
                // button.
                btnConfirm.setText(String.format(Locale.getDefault(), "%s (%d)", getString(R.string.select), size));
                btnConfirm.setEnabled(size > 0);
            }
        });

        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.selectAll();
            }
        });

        btnSelectClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.selectClear();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 0 returns every selected path. Mode 1 returns only the folder on screen;
                // showDir disables the button on the storage list, so that list is never returned.
                String[] selected = pickerMode == 0 ? selectedItemList.getSelectedPaths() : new String[]{currentDir};
                setResult(Activity.RESULT_OK, new Intent().putExtra("fp_selected_files", selected));
                finish();
            }
        });

        // Select all and clear belong to mode 0; the confirm button to modes 0 and 1.
        int selectionVisibility = pickerMode == 0 ? View.VISIBLE : View.GONE;
        btnSelectAll.setVisibility(selectionVisibility);
        btnSelectClear.setVisibility(selectionVisibility);
        btnConfirm.setVisibility(pickerMode == 0 || pickerMode == 1 ? View.VISIBLE : View.GONE);
        if (pickerMode == 0) {
            selectedItemList.clearSelectionList();
        }

        // Only write access is checked. When it is missing, read and write are requested together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            start();
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The last result belongs to WRITE_EXTERNAL_STORAGE, the second permission asked for. A
        // denial lists nothing and leaves currentDir null.
        if (requestCode == REQUEST_STORAGE_PERMISSION && grantResults.length > 0
                && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
            start();
        }
    }

    /**
     * Lists the initial folder, made first when asked, or the storages when there is none.
     */
    private void start() {
        // The result of mkdirs is not checked; if the folder still does not exist, the isDirectory
        // test below falls back to the storage list.
        if (initDir != null && createInitDir) {
            new File(initDir).mkdirs();
        }
        showDir(initDir != null && new File(initDir).isDirectory() ? initDir : STORAGE_PATHS);
    }

    /**
     * Opens a folder. The list position of a folder left for one of its children is kept and
     * comes back when that folder is opened again.
     */
    private void openDir(String path) {
        // A folder's first visible position is saved only when moving into one of its children or
        // out of the storage list. E.g. /sdcard to /sdcard/Music saves /sdcard's position, but
        // /sdcard/Music to /sdcard saves nothing. The added separator keeps /sdcard/Music2 from
        // counting as a child of /sdcard/Music.
        if (currentDir.equals(STORAGE_PATHS) || path.startsWith(currentDir + File.separator)) {
            scrollController.addItem(currentDir, layoutManager.findFirstVisibleItemPosition());
        }
        showDir(path);
        // The folder is listed first so the position applies to its new items; the saved entry is
        // then removed, so it is restored only once.
        layoutManager.scrollToPositionWithOffset(scrollController.getItem(path), 0);
        scrollController.removeItem(path);
    }

    private void showDir(String path) {
        // Set first, so that Back, openDir and the delete callback all see the folder being shown.
        currentDir = path;
        items.clear();
        List<String> names = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        // On the storage list there is one item per root, and the path bar gets empty arrays.
        if (path.equals(STORAGE_PATHS)) {
            for (String root : getStorageRoots()) {
                items.add(new FileListItem(new File(root)));
            }
        } else {
            // listFiles gives null for a folder that cannot be read, which leaves the list empty.
            File[] files = new File(path).listFiles();
            if (files != null) {
                for (File file : files) {
                    // Folders always pass the extension filter, so the user can still walk into
                    // them.
                    if (file.isDirectory() || extensions == null || extensions.contains(FileUtil.getFileExtension(file))) {
                        items.add(new FileListItem(file));
                    }
                }
            }
            Collections.sort(items);

            // The path bar runs from this folder up to its storage root, or up to "/".
            String root = getStorageRoot(path);
            // E.g. /storage/emulated/0/Music under the root /storage/emulated/0 gives paths
            // [/storage/emulated/0/Music, /storage/emulated/0] and names [Music, internal-memory
            // string], child first. With a null root the walk goes on to "/", which is named by
            // the separator.
            for (File dir = new File(path); dir != null; dir = dir.getParentFile()) {
                paths.add(dir.getAbsolutePath());
                if (dir.getAbsolutePath().equals(root)) {
                    names.add(getStorageName(root));
                    break;
                }
                names.add(dir.getParentFile() == null ? File.separator : dir.getName());
            }
        }
        pathBar.setPath(names.toArray(new String[0]), paths.toArray(new String[0]));
        // In mode 1 the storage list is not a folder, so it cannot be confirmed; in the other
        // modes the selection listener drives the button.
        if (pickerMode == 1) {
            btnConfirm.setEnabled(!path.equals(STORAGE_PATHS));
        }
        adapter.notifyDataSetChanged();
    }

    private List<String> getStorageRoots() {
        List<String> roots = new ArrayList<>();
        roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        roots.addAll(StorageManager.getSdCardsPath(this));
        return roots;
    }

    private String getStorageRoot(String path) {
        for (String root : getStorageRoots()) {
            // The separator check keeps the root /mnt/sd from claiming /mnt/sd2.
            if (path.equals(root) || path.startsWith(root + File.separator)) {
                return root;
            }
        }
        // Null for a path under no storage root. showDir then walks up to "/", and Back climbs
        // parent by parent until it reaches the storage list.
        return null;
    }

    private String getStorageName(String root) {
        return getString(root.equals(Environment.getExternalStorageDirectory().getAbsolutePath()) ? R.string.internal_memory : R.string.sd_card);
    }

    /**
     * Back leaves a folder for its parent, a storage root for the storage list, and the storage
     * list for the caller.
     */
    @Override
    public void onBackPressed() {
        // currentDir is still null when permission was never granted, so Back just closes the
        // picker.
        if (currentDir == null || currentDir.equals(STORAGE_PATHS)) {
            super.onBackPressed();
        } else {
            File parent = new File(currentDir).getParentFile();
            // Both a storage root and "/" (which has no parent) go back to the storage list.
            // Moving to a parent saves nothing, so the parent's earlier position comes back.
            openDir(parent == null || currentDir.equals(getStorageRoot(currentDir)) ? STORAGE_PATHS : parent.getAbsolutePath());
        }
    }

    public String getCurrentDir() {
        return currentDir;
    }

    /**
     * The activity that opens a file from the file dialog; none here, so the file goes to the
     * apps that can view it.
     */
    public Class<?> getViewActivityClass() {
        return null;
    }
}
