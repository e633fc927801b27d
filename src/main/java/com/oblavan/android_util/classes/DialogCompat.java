package com.oblavan.android_util.classes;

import android.app.Activity;
import android.app.Dialog;

/**
 * A dialog shown over the activity that made it.
 */
public class DialogCompat extends Dialog {
    private final Activity activity;

    public DialogCompat(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
