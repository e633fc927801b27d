package com.oblavan.android_util.classes;

/**
 * A boolean that callbacks on other threads can read and set.
 */
public class BooleanFlag {
    private volatile boolean value;

    public BooleanFlag(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
