/*
 * Shows a modal wait dialog built from wait_dialog_layout over a transparent window background, so
 * only the layout's own views appear and the user cannot dismiss it.
 */
package com.oblavan.android_util.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.oblavan.android_util.R;
import com.oblavan.android_util.classes.DialogCompat;

public class WaitDialog extends DialogCompat {
    public WaitDialog(Activity activity) {
        super(activity);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.wait_dialog_layout);
        setCanceledOnTouchOutside(false);
        // This also blocks dismissal by the back key, not just by outside taps.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
