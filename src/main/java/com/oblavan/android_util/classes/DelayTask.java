package com.oblavan.android_util.classes;

/**
 * Runs the runnable on a thread of its own once the delay in milliseconds has passed.
 */
public class DelayTask extends Thread {
    private final Runnable runnable;
    private final long delay;

    public DelayTask(Runnable runnable, long delay) {
        this.runnable = runnable;
        this.delay = delay;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            return;
        }
        runnable.run();
    }
}
