/*
 * Horizontal breadcrumb bar: setPath fills an inner layout with one clickable label per path part
 * and scrolls to the right end, and a click hands the matching full path to the listener set by
 * setOnPathClickListener, which must be set before any label is clicked.
 */
package com.oblavan.filepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.oblavan.filepicker.R;

public class PathBar extends LinearLayout {

    LinearLayout layPath;

    public interface OnPathClickListener {
        void onClick(String path);
    }

    OnPathClickListener onPathClickListener;

    public PathBar(Context context) {
        super(context);
        init();
    }

    public PathBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PathBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setOrientation(HORIZONTAL);
        inflate(getContext(), R.layout.pathbar, this);
        layPath = findViewById(R.id.layPath);
    }

    /**
     * names[i] labels paths[i]; when the arrays differ in length the items are left unchanged and
     * only the scroll runs.
     */
    public void setPath(final String[] names, final String[] paths){
        if(names.length == paths.length) {
            layPath.removeAllViews();
            for (int i = 0; i < paths.length; i++) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.path_item, null);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each label is inserted at index 0 and a blank item is added in front
                        // last, so label i ends at index paths.length - i; with three paths, i = 0
                        // sits at index 3 and 3 - 3 gives paths[0].
                        int n = layPath.indexOfChild(v);
                        onPathClickListener.onClick(paths[paths.length - n]);
                    }
                });
                ((TextView) view.findViewById(R.id.txtPathPart)).setText(names[i]);
                layPath.addView(view, 0);
            }
            View view = LayoutInflater.from(getContext()).inflate(R.layout.path_item, null);
            ((TextView) view.findViewById(R.id.txtPathPart)).setText("");
            // This blank item has no click listener and shifts every label one place right, which
            // the index arithmetic above relies on.
            layPath.addView(view, 0);
        }
        final HorizontalScrollView scroll = findViewById(R.id.scrollPath);
        // Posted so the scroll runs after the new items are laid out.
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    public void setOnPathClickListener(OnPathClickListener onPathClickListener) {
        this.onPathClickListener = onPathClickListener;
    }
}
