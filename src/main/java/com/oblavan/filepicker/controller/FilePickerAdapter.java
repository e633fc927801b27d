/*
 * Binds the picker's FileListItem rows in FilePickerActivity: name, date, size or free space, and
 * a glyph for the file type or storage kind. Selection lives in the shared SelectedItemList, keyed
 * by absolute path. In pickerMode 0, tapping a file toggles its selection and highlight, while
 * directories and every tap in modes 1 to 3 go to itemClickListener. selectAll and selectClear act
 * only on files in the current listing, and only in mode 0.
 */
package com.oblavan.filepicker.controller;

import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oblavan.android_util.Util;
import com.oblavan.filepicker.R;
import com.oblavan.filepicker.model.FileListItem;
import com.oblavan.filepicker.model.StorageManager;
import com.oblavan.filepicker.view.FilePickerActivity;

import java.util.List;
import java.util.Locale;

public class FilePickerAdapter extends RecyclerView.Adapter<FilePickerAdapter.ViewHolder> {
    private FilePickerActivity activity;
    private List<FileListItem> listItem;
    private OnItemClickListener itemClickListener;
    /**
     * Shared with the activity, which passes it in; this adapter both reads it for highlighting
     * and writes it on taps.
     */
    private SelectedItemList selectedItems;
    private int selectedItemColor, normalItemColor;

    public FilePickerAdapter(List<FileListItem> listItems, FilePickerActivity pickerActivity, SelectedItemList selected) {
        listItem = listItems;
        activity = pickerActivity;
        // Starts null, so setItemOnClickListener must be called before any tap or long press
        // reaches a branch that forwards to it.
        itemClickListener = null;
        // Both colours are resolved once here and reused for every row.
        selectedItemColor = activity.getResources().getColor(android.R.color.darker_gray);
        normalItemColor = activity.getResources().getColor(android.R.color.transparent);
        selectedItems = selected;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.file_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final FileListItem item = listItem.get(position);
        // Holders are recycled, so every field is reset first; otherwise a directory row could
        // keep the previous file's size, icon or thumbnail.
        holder.fileIcon.setVisibility(View.VISIBLE);
        holder.name.setText(item.getFile().getName());
        holder.fileIcon.setText(activity.getString(R.string.glyph_file_fp));
        holder.size.setText("");
        holder.date.setText(Util.longDateToString(item.getFile().lastModified()));
        holder.fthumb.setVisibility(View.GONE);
        holder.fthumb.setImageBitmap(null);

        if (item.getFile().isFile()) {
            // Size text is set only for regular files.
            holder.size.setText(Util.bytesToString(item.getFile().length(), false));

            // Image and video only change the glyph; other files keep the generic file glyph set
            // above.
            if (item.isImageFile() || item.isVideoFile()) {
                if (item.isImageFile()) {
                    holder.fileIcon.setText(activity.getString(R.string.glyph_image_fp));
                } else {
                    holder.fileIcon.setText(activity.getString(R.string.glyph_video_fp));
                }

            } else if (item.isSoundFile()) {
                holder.fileIcon.setText(activity.getString(R.string.glyph_audio_fp));
            }
        } else {
            // Item is directory
            if (activity.getCurrentDir().equals(FilePickerActivity.STORAGE_PATHS)) {

                long availableSpace = item.getFile().getFreeSpace();

                holder.size.setText(activity.getString(R.string.storage));
                holder.date.setText(String.format("%s: %s", activity.getString(R.string.availablespace), Util.bytesToString(availableSpace, true)));

                // The primary external storage directory is labelled as internal memory.
                if (item.getFile().getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    holder.name.setText(activity.getString(R.string.internal_memory));
                    holder.fileIcon.setText(activity.getString(R.string.glyph_storage_fp));
                } else {
                    // SD card paths are looked up again on each bind of a storage row.
                    List<String> storages = StorageManager.getSdCardsPath(activity);
                    if (storages.contains(item.getFile().getAbsolutePath())) {
                        holder.fileIcon.setText(activity.getString(R.string.glyph_sd_storage));

                        // With one SD card the label has no number; with several, the zero-based
                        // index is appended, e.g. for storages [/x, /y] the row for /y reads the
                        // sd_card string followed by 1.
                        if (storages.size() == 1) {
                            holder.name.setText(activity.getString(R.string.sd_card));
                        } else {
                            for (int i = 0; i < storages.size(); i++) {
                                if (storages.get(i).equals(item.getFile().getAbsolutePath())) {
                                    holder.name.setText(String.format(Locale.getDefault(), "%s %d", activity.getString(R.string.sd_card), i));
                                }
                            }
                        }

                    }
                }

            } else {
                holder.fileIcon.setText(activity.getString(R.string.glyph_folder_fp));
                holder.size.setText(activity.getString(R.string.directory));
            }
        }

        // Highlighting follows the shared selection only in mode 0; it is rechecked on each bind
        // because rows are reused.
        if (activity.pickerMode == 0) {
            if (selectedItems.hasItem(listItem.get(position).getFile().getAbsolutePath())) {
                selected(holder);
            } else {
                unselected(holder);
            }
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0: a tap on a file toggles its selection, while a tap on a directory is
                // forwarded. Modes 1 to 3 forward every tap, and any other mode ignores it.
                if (activity.pickerMode == 0) {
                    if (item.getFile().isFile()) {
                        selectChange(holder);
                    } else {
                        // Passes the position captured when this row was bound.
                        itemClickListener.onClick(holder, position);
                    }
                } else if (activity.pickerMode == 1 || activity.pickerMode == 2 || activity.pickerMode == 3) {
                    itemClickListener.onClick(holder, position);
                }

            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long presses are forwarded in modes 0, 2 and 3, including on files in mode 0,
                // where a short tap would only toggle selection.
                if (activity.pickerMode == 0 || activity.pickerMode == 2 || activity.pickerMode == 3) {
                    itemClickListener.onClick(holder, position);
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });

        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Pressed state is set on the foreground layout by hand for down, up and cancel
                // events. Returning false lets the click and long-click listeners still receive
                // the events.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    holder.layForeground.setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    holder.layForeground.setPressed(false);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    holder.layForeground.setPressed(false);
                }
                return false;
            }
        });

    }


    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return listItem != null ? listItem.size() : 0;
    }


    // View holder class of recycler view where the items in the list are going to be displayed
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, size, date, fileIcon;
        ImageView fthumb;
        LinearLayout layContainer;
        LinearLayout layForeground;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.fname);
            size = itemView.findViewById(R.id.fsize);
            date = itemView.findViewById(R.id.fdate);
            fileIcon = itemView.findViewById(R.id.fileIcon);
            fthumb = itemView.findViewById(R.id.fthumb);
            layContainer = itemView.findViewById(R.id.layContainer);
            layForeground = itemView.findViewById(R.id.layForeground);
        }
    }

    public void setItemOnClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }


    // Listener to track recycler view items which are clicked
    public interface OnItemClickListener {
        void onClick(RecyclerView.ViewHolder viewHolder, int position);
    }


    /**
     * Uses the holder's current adapter position and skips rows with no valid position, such as -1
     * during a removal. It toggles membership by path, and notifyItemChanged rebinds the row so
     * onBindViewHolder repaints its background.
     */
    private boolean selectChange(ViewHolder holder) {

        if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < listItem.size()) {
            if (selectedItems.hasItem(listItem.get(holder.getAdapterPosition()).getFile().getAbsolutePath())) {
                // Item already selected
                selectedItems.removeSelectedItem(listItem.get(holder.getAdapterPosition()).getFile().getAbsolutePath());
                notifyItemChanged(holder.getAdapterPosition());
            } else {
                // Item not selected
                selectedItems.addSelectedItem(listItem.get(holder.getAdapterPosition()));
                notifyItemChanged(holder.getAdapterPosition());
            }
        }
        return false;
    }

    private void unselected(ViewHolder holder) {
        holder.layContainer.setBackgroundColor(normalItemColor);
    }

    private void selected(ViewHolder holder) {
        holder.layContainer.setBackgroundColor(selectedItemColor);
    }

    /**
     * Only files are added; directories are skipped. Because the selection is keyed by path, files
     * already selected stay single, and the change listener fires once per file added.
     */
    public void selectAll() {
        for (FileListItem item : listItem) {
            if (activity.pickerMode == 0) {
                if (item.getFile().isFile()) {
                    selectedItems.addSelectedItem(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the paths in the current listing; files selected in other directories stay
     * selected.
     */
    public void selectClear() {
        for (FileListItem item : listItem) {
            if (activity.pickerMode == 0) {
                if (item.getFile().isFile()) {
                    selectedItems.removeSelectedItem(item.getFile().getAbsolutePath());
                }
            }
        }
        notifyDataSetChanged();
    }

}
