/*
 * Keeps one integer per path string in a hash map; adding a path again replaces its value. getItem
 * returns 0 for a path never added, so an unknown path reads the same as a stored 0.
 */
package com.oblavan.filepicker.controller;

import java.util.HashMap;

public class ScrollController {
    private HashMap<String, Integer> hashMap;

    public ScrollController() {
        hashMap = new HashMap<>();
    }

    public void addItem(String path, int position) {
        hashMap.put(path, position);
    }

    public void removeItem(String path) {
        hashMap.remove(path);
    }

    public boolean hasItem(String path) {
        return hashMap.containsKey(path);
    }

    public void clearList() {
        hashMap.clear();
    }

    public int getCount() {
        return hashMap.size();
    }

    public int getItem(String path) {
        // A missing path or a null stored value both yield 0, so the -1 branch below is only
        // reached if the value changes between the two lookups.
        if (hashMap.get(path) == null) {
            return 0;
        } else {
            Integer integer = hashMap.get(path);
            return integer != null ? integer : -1;
        }
    }
}
