/*
 * Runs the main screen as a state machine over four status values. READY shows the file list,
 * action bar and buttons; SETTINGS, ONGOING and FINISH hide them and let the ViewPager in
 * TabMainFragment swipe. setStatus is the one place that applies each state's UI and then notifies
 * the registered ActivityEventListeners. Back presses and the menu key are routed by status, and
 * cancelling a running job is sent to CompressService as a command intent. The status, file list,
 * details and results survive recreation through the saved instance state; the output folder
 * persists in default SharedPreferences.
 */
package com.oblavan.audiocompressor_paid.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.oblavan.android_util.IntentUtil;
import com.oblavan.android_util.classes.ActivityCompat;
import com.oblavan.android_util.view.ViewPopupMenu;
import com.oblavan.audiocompressor_paid.R;
import com.oblavan.audiocompressor_paid.adapter.FileAdapter;
import com.oblavan.audiocompressor_paid.compress.CompressService;
import com.oblavan.audiocompressor_paid.compress.GetDurationThread;
import com.oblavan.audiocompressor_paid.data.DetailsData;
import com.oblavan.audiocompressor_paid.data.ProgressData;
import com.oblavan.audiocompressor_paid.data.ResultsData;
import com.oblavan.audiocompressor_paid.object.SFile;
import com.oblavan.filepicker.view.FilePickerActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActivityCompat {
    /**
     * Screen states for setStatus. They are separate from SFile's per-file codes, which use other
     * numbers.
     */
    public static final int READY = 1;
    public static final int SETTINGS = 2;
    public static final int ONGOING = 3;
    public static final int FINISH = 4;
    /**
     * Saved-state keys, shared by onSaveInstanceState and onRestoreInstanceState.
     */
    public static final String SIS_STATUS = "sis_status";
    public static final String SIS_FILE_LIST = "sis_file_list";
    public static final String SIS_DETAILS_DATA = "sis_details_data";
    public static final String SIS_RESULTS_DATA = "sis_results_data";
    public int status;
    /**
     * Every status change is sent to these listeners. They stay registered until
     * clearActivityEventListeners runs, so a listener added twice is called twice.
     */
    public List<ActivityEventListener> activityEventListeners;
    public Button btnAdd;
    public Button btnMenu;
    public LinearLayout layActionButtons;
    public LinearLayout layActionBar;
    public TextView txtVersion;
    public TextView txtFPlaceHolder;
    public FloatingActionButton fabReady;
    public TabMainFragment tabMainFragment;
    public GetDurationThread getDurationThread;
    /**
     * Kept from onCreate for later reads; it is null on a first start.
     */
    public Bundle savedInstanceState;
    public SharedPreferences preferences;
    public String outFolder;

    public ArrayList<SFile> fileList;
    public FileAdapter fileAdapter;
    public DetailsData detailsData;
    public ProgressData progressData;
    public ResultsData resultsData;

    public boolean swipeEnable;
    public ViewPopupMenu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.savedInstanceState = savedInstanceState;

        btnAdd = findViewById(R.id.btnAdd);
        btnMenu = findViewById(R.id.btnMenu);
        layActionButtons = findViewById(R.id.layActionButtons);
        txtVersion = findViewById(R.id.txtVersion);
        layActionBar = findViewById(R.id.layActionBar);
        // Found by id in the layout, so it exists only if the layout declares it; every setStatus
        // call uses its ViewPager.
        tabMainFragment = (TabMainFragment) getSupportFragmentManager().findFragmentById(R.id.tabMainFragment);

        fileList = new ArrayList<>();
        activityEventListeners = new ArrayList<>();
        // The adapter gets this list instance. The code clears and refills the list in place,
        // never replaces it, and then calls notifyDataSetChanged.
        fileAdapter = new FileAdapter(this, fileList);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        menu = new ViewPopupMenu(this, btnMenu);
        menu.inflate(R.menu.main_activity_menu);
        // Clear and see-files start disabled. setStatus(READY) enables clear for a non-empty list,
        // and setOutFolder enables see-files once a folder is known.
        menu.getMenu().findItem(R.id.menu_clear).setEnabled(false);
        menu.getMenu().findItem(R.id.menu_see_files).setEnabled(false);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.menu_clear) {
                    // Empties the shared list, shows the placeholder and hides the start button.
                    // This entry stays disabled until setStatus(READY) runs with a non-empty list.
                    fileList.clear();
                    fileAdapter.notifyDataSetChanged();

                    txtFPlaceHolder.setVisibility(View.VISIBLE);
                    fabReady.hide();
                    menuItem.setEnabled(false);

                    return true;
                } else if (menuItem.getItemId() == R.id.menu_select_folder) {
                    Intent i = new Intent(MainActivity.this, FilePickerActivity.class);

                    i.putExtra("fp_mode", 1);
                    i.putExtra("fp_title", getString(R.string.select_output_folder));
                    i.putExtra("fp_init_dir", outFolder);
                    i.putExtra("fp_create_init_dir", true);

                    // This request code is matched in onActivityResult to apply the folder the
                    // user picks.
                    startActivityForResult(i, 34546);

                    return true;
                } else if (menuItem.getItemId() == R.id.menu_see_files) {
                    Intent i = new Intent(MainActivity.this, FilePickerActivity.class);

                    i.putExtra("fp_init_dir", outFolder);
                    // Opens the picker on the output folder, limited to m4a files. No result is
                    // expected from this launch.
                    i.putExtra("fp_extensions", new String[] { "m4a" });
                    i.putExtra("fp_mode", 3);
                    i.putExtra("fp_title", getString(R.string.see_files));
                    i.putExtra("fp_create_init_dir", true);

                    startActivity(i);
                    return true;
                } else if (menuItem.getItemId() == R.id.menu_about) {
                    Intent i = new Intent(MainActivity.this, AboutActivity.class);
                    startActivity(i);
                    return true;
                }
                return false;
            }
        });

        // With no saved folder this passes null, which keeps see-files disabled.
        setOutFolder(preferences.getString(getString(R.string.pref_key_output_folder), null));

        txtVersion.setText(String.format("v%s", "1.1.1.0"));

        fileAdapter.setItemTouchListener(new FileAdapter.OnItemTouchListener() {
            @Override
            public void onActionDown(FileAdapter.FileViewHolder viewHolder, View view, int pos) {
                viewHolder.itemView.setPressed(true);
            }

            @Override
            public void onActionUp(FileAdapter.FileViewHolder viewHolder, View view, int pos) {
                IntentUtil.openWithActivity(MainActivity.this, fileList.get(pos).getFile(),
                        true, getString(R.string.open_file));
                viewHolder.itemView.setPressed(false);
            }

            @Override
            public void onActionMove(FileAdapter.FileViewHolder viewHolder, View view, int pos) {

            }

            @Override
            public void onActionCancel(FileAdapter.FileViewHolder viewHolder, View view, int pos) {
                viewHolder.itemView.setPressed(false);
            }
        });

        // Applies the READY UI. On recreation, onRestoreInstanceState runs after onCreate and
        // replaces it with the saved status.
        setStatus(READY);
    }

    @Override
    public void onBackPressed() {
        // Outside READY, back moves back one state; in READY it closes the activity.
        if (status == ONGOING || status == SETTINGS || status == FINISH)
            back();
        else
            super.finish();
    }

    public void back() {
        // SETTINGS and FINISH both return to READY. ONGOING does not change the status here; it
        // only sends the cancel command.
        if (status == SETTINGS)
            cancelSettings();
        else if (status == ONGOING)
            cancelOngoing();
        else if (status == FINISH)
            finishCompressView();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key is consumed in every state but opens the popup only in READY.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (status == READY)
                menu.show();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void finishCompressView() {
        // Returns the pager to the first page, the one openCompressView moves away from.
        tabMainFragment.getViewPager().setCurrentItem(0, true);

        // Reset every file to ready
        for (SFile file : fileList)
            file.setStatus(SFile.READY);

        // Listeners learn of READY before the adapter redraws the reset statuses.
        setStatus(READY);

        fileAdapter.notifyDataSetChanged();
    }

    public void openCompressView() {
        tabMainFragment.getViewPager().setCurrentItem(1, true);
        // Drops details and results from any earlier run before the new settings page is shown.
        detailsData = null;
        resultsData = null;
        setStatus(SETTINGS);
    }

    public void cancelSettings() {
        tabMainFragment.getViewPager().setCurrentItem(0, true);

        // A duration lookup may still be running when settings are cancelled, so it is
        // interrupted. The reference is kept, so a later cancel interrupts the same thread again.
        if (getDurationThread != null)
            getDurationThread.interrupt();

        // Reset every file to ready
        for (SFile file : fileList)
            file.setStatus(SFile.READY);

        setStatus(READY);

        fileAdapter.notifyDataSetChanged();
    }

    public void cancelOngoing() {
        Intent commandIntent = new Intent(this, CompressService.class);
        // ContextCompat picks startForegroundService or startService according to the API level.
        // The status is not changed here.
        commandIntent.putExtra(CompressService.COMMAND, CompressService.COMMAND_COMPRESS_CANCEL);
        ContextCompat.startForegroundService(getApplicationContext(), commandIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 34546 && resultCode == RESULT_OK && data != null
                && data.getStringArrayExtra("fp_selected_files").length > 0) {
            String[] paths = data.getStringArrayExtra("fp_selected_files");
            // Only the first selected path is used. It becomes the output folder and is stored
            // under the preference key that onCreate reads; apply writes it asynchronously.
            if (paths.length > 0 && paths[0] != null) {
                setOutFolder(paths[0]);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(getString(R.string.pref_key_output_folder), paths[0]);
                editor.apply();
            }

        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        // SETTINGS, ONGOING and FINISH apply identical settings. Any other value is still stored
        // and sent to listeners but changes no views.
        if (status == READY) {
            swipeEnable = true;
            tabMainFragment.getViewPager().setSwipeEnabled(false);
            layActionButtons.setVisibility(View.VISIBLE);
            layActionBar.setVisibility(View.VISIBLE);

            // Each time READY is entered, the clear entry is re-synced with the list size, for
            // example after a non-empty list is restored.
            if (fileList.size() > 0)
                menu.getMenu().findItem(R.id.menu_clear).setEnabled(true);
            else
                menu.getMenu().findItem(R.id.menu_clear).setEnabled(false);
        } else if (status == MainActivity.SETTINGS) {
            swipeEnable = false;
            tabMainFragment.getViewPager().setSwipeEnabled(true);
            layActionBar.setVisibility(View.GONE);
            layActionButtons.setVisibility(View.GONE);
        } else if (status == MainActivity.ONGOING) {
            swipeEnable = false;
            tabMainFragment.getViewPager().setSwipeEnabled(true);
            layActionBar.setVisibility(View.GONE);
            layActionButtons.setVisibility(View.GONE);
        } else if (status == MainActivity.FINISH) {
            swipeEnable = false;
            tabMainFragment.getViewPager().setSwipeEnabled(true);
            layActionBar.setVisibility(View.GONE);
            layActionButtons.setVisibility(View.GONE);
        }

        // Listeners run only after the views have been updated for the new status.
        for (ActivityEventListener listener : activityEventListeners)
            listener.onStatusChange(status);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SIS_STATUS, status);
        // Each SFile is saved with its own status. progressData is not part of the saved state.
        outState.putParcelableArrayList(SIS_FILE_LIST, fileList);
        outState.putParcelable(SIS_DETAILS_DATA, detailsData);
        outState.putParcelable(SIS_RESULTS_DATA, resultsData);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        detailsData = savedInstanceState.getParcelable(SIS_DETAILS_DATA);
        resultsData = savedInstanceState.getParcelable(SIS_RESULTS_DATA);
        // Restored entries are appended to the list created in onCreate, so the adapter keeps the
        // same list instance.
        fileList.addAll(savedInstanceState.<SFile>getParcelableArrayList(SIS_FILE_LIST));
        fileAdapter.notifyDataSetChanged();
        // The status is applied last, so setStatus sees the restored list when it decides whether
        // to enable clear.
        setStatus(savedInstanceState.getInt(SIS_STATUS));
    }

    /**
     * Callback for components that react to the status values above; it is registered through
     * addActivityEventListener.
     */
    interface ActivityEventListener {
        void onStatusChange(int status);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void addActivityEventListener(ActivityEventListener activityEventListener) {
        activityEventListeners.add(activityEventListener);
    }

    public void clearActivityEventListeners() {
        activityEventListeners.clear();
    }

    public void setOutFolder(String outFolder) {
        this.outFolder = outFolder;
        // The see-files entry is enabled exactly when outFolder is non-null.
        if (outFolder != null)
            menu.getMenu().findItem(R.id.menu_see_files).setEnabled(true);
        else
            menu.getMenu().findItem(R.id.menu_see_files).setEnabled(false);
    }
}
