/*
 * Binds a list of SFile entries to rows that show the file name and one status indicator: a
 * progress bar, a check glyph or an error glyph, chosen by the entry's status. Clicks and raw
 * touch events on the name view go to optional listeners, together with the holder's current
 * adapter position. Removal deletes from the shared list, tells the remove listener, then redraws
 * every row. Whether rows may be swiped is read from the activity's swipeEnable field, which
 * FileAdapterTouchHelper checks through isSwipeEnabled.
 */
package com.oblavan.audiocompressor_paid.adapter;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oblavan.audiocompressor_paid.R;
import com.oblavan.audiocompressor_paid.object.SFile;
import com.oblavan.audiocompressor_paid.view.MainActivity;

import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

    /**
     * The caller's list is kept by reference, so itemRemove changes the caller's list in place,
     * and outside edits show up after a notify call.
     */
    private List<SFile> sFileList;
    private OnItemClickListener itemClickListener;
    private OnItemTouchListener itemTouchListener;
    private OnItemRemoveListener itemRemoveListener;
    /**
     * The activity supplies the swipe flag and, below API 21, the accent colour for the progress
     * bar.
     */
    private MainActivity activity;

    public interface OnItemClickListener {

        void onItemClick(FileViewHolder viewHolder, int position);

    }

    public interface OnItemTouchListener {

        void onActionDown(FileViewHolder viewHolder, View view, int position);

        void onActionUp(FileViewHolder viewHolder, View view, int position);

        void onActionMove(FileViewHolder viewHolder, View view, int position);

        void onActionCancel(FileViewHolder viewHolder, View view, int position);

    }

    public interface OnItemRemoveListener {

        void onItemRemove(int position);

    }

    /**
     * Caches the row's views once per inflated row, so binding does not repeat findViewById.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView glyphBtnCheck;
        private TextView glyphBtnError;
        private ProgressBar pbFileProgress;

        public FileViewHolder(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.txtFile);
            this.glyphBtnCheck = itemView.findViewById(R.id.glyphBtnCheck);
            this.glyphBtnError = itemView.findViewById(R.id.glyphBtnError);
            this.pbFileProgress = itemView.findViewById(R.id.pbFileProgress);
        }

    }

    public FileAdapter(MainActivity activity, List<SFile> sFileList){
        this.sFileList = sFileList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.file_view, parent, false);
        return new FileViewHolder(v);
    }

    /**
     * Each status branch sets all three indicators, because a recycled holder keeps its last
     * visibilities; a STARTED entry shows only the progress bar. A status outside the four
     * constants leaves the previous row's indicators unchanged. Listeners are attached again on
     * every bind.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(@NonNull FileViewHolder viewHolder, int position) {
        viewHolder.name.setText(sFileList.get(position).getFile().getName());
        int status = sFileList.get(position).getStatus();
        if (status == SFile.READY){
            viewHolder.pbFileProgress.setVisibility(View.GONE);
            viewHolder.glyphBtnCheck.setVisibility(View.GONE);
            viewHolder.glyphBtnError.setVisibility(View.GONE);
        } else if (status == SFile.STARTED){
            viewHolder.pbFileProgress.setVisibility(View.VISIBLE);
            viewHolder.glyphBtnCheck.setVisibility(View.GONE);
            viewHolder.glyphBtnError.setVisibility(View.GONE);
        } else if (status == SFile.SUCCESSFUL){
            viewHolder.pbFileProgress.setVisibility(View.GONE);
            viewHolder.glyphBtnCheck.setVisibility(View.VISIBLE);
            viewHolder.glyphBtnError.setVisibility(View.GONE);
        } else if (status == SFile.ERROR){
            viewHolder.pbFileProgress.setVisibility(View.GONE);
            viewHolder.glyphBtnCheck.setVisibility(View.GONE);
            viewHolder.glyphBtnError.setVisibility(View.VISIBLE);
        }
        // The listener field is read at click time, so a listener set after binding still receives
        // clicks. getAdapterPosition gives the row's current index, which can be
        // RecyclerView.NO_POSITION (-1) while a layout update is pending.
        viewHolder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(viewHolder, viewHolder.getAdapterPosition());
                }
            }
        });

        viewHolder.name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (itemTouchListener != null) {
                    // Only these four actions are forwarded; other actions, such as extra pointers
                    // going down, reach no callback.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            itemTouchListener.onActionDown(viewHolder, view, viewHolder.getAdapterPosition());
                            break;
                        case MotionEvent.ACTION_UP:
                            itemTouchListener.onActionUp(viewHolder, view, viewHolder.getAdapterPosition());
                            break;
                        case MotionEvent.ACTION_MOVE:
                            itemTouchListener.onActionMove(viewHolder, view, viewHolder.getAdapterPosition());
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            itemTouchListener.onActionCancel(viewHolder, view, viewHolder.getAdapterPosition());
                            break;
                    }
                }
                // The touch is passed on, so the name's click listener still fires.
                return false;
            }
        });
        // Below API 21 the indeterminate drawable is tinted with colorAccent using SRC_ATOP, so
        // the spinner takes the accent colour.
        if (Build.VERSION.SDK_INT < 21) {
            viewHolder.pbFileProgress.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public int getItemCount() {
        return this.sFileList.size();
    }

    /**
     * The order is: drop the entry, report the old index, then rebind all rows. Removing position
     * 2 of 5 leaves 4 entries, and the listener receives 2. An index outside the list makes
     * List.remove throw before the listener runs.
     */
    public void itemRemove(int position){
        sFileList.remove(position);
        if (itemRemoveListener != null) itemRemoveListener.onItemRemove(position);
        notifyDataSetChanged();
    }

    /**
     * Passing null turns click forwarding off, because the bound handler checks for null on each
     * click.
     */
    public void setItemClickListener(final OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemTouchListener(final OnItemTouchListener listener) {
        this.itemTouchListener = listener;
    }

    public void setItemRemoveListener(final OnItemRemoveListener listener) {
        this.itemRemoveListener = listener;
    }

    /**
     * The field is read on every call, so a change on the activity applies the next time the touch
     * helper asks for swipe directions.
     */
    public boolean isSwipeEnabled() {
        return activity.swipeEnable;
    }

}
