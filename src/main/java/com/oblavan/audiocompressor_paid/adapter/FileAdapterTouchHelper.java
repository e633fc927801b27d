/*
 * Lets the user remove a row of a FileAdapter by swiping it left or right, but only while the
 * adapter reports that swiping is enabled. Up and down are declared as drag directions, but onMove
 * always returns false and long-press dragging is off, so no row is moved.
 */
package com.oblavan.audiocompressor_paid.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class FileAdapterTouchHelper extends ItemTouchHelper.SimpleCallback{

    private FileAdapter adapter;

    public FileAdapterTouchHelper(FileAdapter adapter) {
        // The first argument sets the drag directions; the second sets the swipe directions.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The swipe direction i is ignored, so a swipe either way removes the row.
        adapter.itemRemove(viewHolder.getAdapterPosition());
    }

    @Override
    public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Returning 0 gives this holder no swipe direction, so rows cannot be swiped while swiping
        // is disabled.
        if (adapter.isSwipeEnabled()) return super.getSwipeDirs(recyclerView, viewHolder);
        else return 0;
    }

    @Override
    public int getDragDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return super.getDragDirs(recyclerView, viewHolder);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return super.getMovementFlags(recyclerView, viewHolder);
    }

}
