package com.oblavan.android_util.classes;

/**
 * A long that callbacks on other threads can read and set; it starts at 0.
 */
public class LongFlag {
    private volatile long value;

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
