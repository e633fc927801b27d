package com.oblavan.android_util.view;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

/**
 * A popup menu anchored on a view that opens when that view is clicked.
 */
public class ViewPopupMenu extends PopupMenu {

    public ViewPopupMenu(Context context, View anchor) {
        super(context, anchor);
        anchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show();
            }
        });
    }
}
