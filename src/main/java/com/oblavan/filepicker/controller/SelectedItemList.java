/*
 * Holds the picker's current selection as FileListItems keyed by absolute path, so selecting the
 * same file twice keeps one entry. Every call that changes the selection reports the new count to
 * the optional listener, even when nothing changed; removing an absent path, for example, reports
 * the same size again.
 */
package com.oblavan.filepicker.controller;

import com.oblavan.filepicker.model.FileListItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class SelectedItemList {
    private HashMap<String, FileListItem> hashMap;
    private ItemsChangeListener itemsChangeListener;

    public SelectedItemList() {
        this.hashMap = new HashMap<>();
    }

    public void addSelectedItem(FileListItem item) {
        hashMap.put(item.getFile().getAbsolutePath(), item);
        if (itemsChangeListener != null) {
            itemsChangeListener.onItemsChange(hashMap.size());
        }
    }

    public void removeSelectedItem(String path) {
        hashMap.remove(path);
        if (itemsChangeListener != null) {
            itemsChangeListener.onItemsChange(hashMap.size());
        }
    }

    public boolean hasItem(String path) {
        return hashMap.containsKey(path);
    }

    public void clearSelectionList() {
        hashMap.clear();
        if (itemsChangeListener != null) {
            itemsChangeListener.onItemsChange(hashMap.size());
        }
    }

    /**
     * Replaces the whole selection with this one item, and the listener sees a count of 1.
     */
    public void addSingleItem(FileListItem item) {
        hashMap.clear();
        hashMap.put(item.getFile().getAbsolutePath(), item);
        if (itemsChangeListener != null) {
            itemsChangeListener.onItemsChange(hashMap.size());
        }
    }

    /**
     * Returns the map's live values view, so later selection changes show through it.
     */
    public Collection<FileListItem> getSelectedItems() {
        return hashMap.values();
    }

    /**
     * Copies the keys into a new array in HashMap iteration order, which is not sorted or
     * insertion order.
     */
    public String[] getSelectedPaths() {
        Set<String> keys = hashMap.keySet();
        String[] paths = new String[keys.size()];
        int i = 0;
        for (String path : keys) {
            paths[i] = path;
            i++;
        }

        return paths;
    }

    public int getItemCount() {
        return hashMap.size();
    }

    public FileListItem getItem(String path) {
        return hashMap.get(path);
    }

    public void setItemsChangeListener(ItemsChangeListener itemsChangeListener) {
        this.itemsChangeListener = itemsChangeListener;
    }

    public interface ItemsChangeListener {
        void onItemsChange(int size);
    }

}
