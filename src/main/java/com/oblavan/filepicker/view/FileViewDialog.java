/*
 * Dialog of actions on one file: open, share or delete. The caller passes the file through
 * show(File), which stores it for the button handlers; each handler acts on that file and then
 * dismisses, and dismiss clears it again. A successful delete is reported to the OnDeleteListener
 * given at construction, a failed one by a toast.
 */
package com.oblavan.filepicker.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.oblavan.android_util.IntentUtil;
import com.oblavan.android_util.classes.DialogCompat;
import com.oblavan.android_util.classes.ToastCompat;
import com.oblavan.filepicker.R;

import java.io.File;

public class FileViewDialog extends DialogCompat {

    /**
     * Set only by show(File) and reset to null by dismiss, so the buttons have a file only while a
     * dialog opened that way is showing.
     */
    private File file;
    private Button btnOpenFile;
    private Button btnShare;
    private Button btnDelete;
    private OnDeleteListener onDeleteListener;

    private FilePickerActivity filePickerActivity;

    public FileViewDialog(final FilePickerActivity filePickerActivity, OnDeleteListener onDeleteListener) {
        super(filePickerActivity);
        this.filePickerActivity = filePickerActivity;
        this.onDeleteListener = onDeleteListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_view_dialog);

        btnOpenFile = findViewById(R.id.btnOpenFile);
        btnShare = findViewById(R.id.btnShare);
        btnDelete = findViewById(R.id.btnDelete);

        btnOpenFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the host activity names its own viewer class, the file is sent to it as an
                // ACTION_VIEW intent with a file URI; otherwise IntentUtil offers other apps under
                // the open_file title.
                if(filePickerActivity.getViewActivityClass() != null) {
                    Intent i = new Intent(filePickerActivity, filePickerActivity.getViewActivityClass());
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.fromFile(file));
                    FileViewDialog.this.filePickerActivity.startActivity(i);
                } else {
                    IntentUtil.openWithActivity(getContext(), file, false, getContext().getString(R.string.open_file));
                }
                dismiss();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.intentShare(getContext(), file, getContext().getString(R.string.share));
                dismiss();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so the file is still set when it is passed;
                // when delete returns false the listener is not called and the error toast is
                // shown instead.
                if (file.delete()) {
                    onDeleteListener.onDelete(file);
                } else {
                    ToastCompat.showText(getActivity().getApplicationContext(), getContext().getString(R.string.errorocurred), Toast.LENGTH_SHORT);
                }
                dismiss();
            }
        });
    }

    /**
     * Use this rather than the inherited show(), which would leave the file null for the button
     * handlers.
     */
    public void show(File f) {
        file = f;
        super.show();
    }

    @Override
    public void dismiss() {
        file = null;
        super.dismiss();
    }

    /**
     * Listener for file deletion.
     */
    public interface OnDeleteListener {

        /**
         * Called after the file has been deleted.
         *
         */
        void onDelete(File file);

    }
}
