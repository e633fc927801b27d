/*
 * Inflates the layout from placeHolderLayout() and hands the view and saved state to the
 * subclass's onCreate before returning it.
 */
package com.oblavan.tabview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class TabMultiplePlaceholderFragment extends Fragment {


    public abstract int placeHolderLayout();

    public abstract void onCreate(View view, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View placeholder = inflater.inflate(placeHolderLayout(), container, false);

        onCreate(placeholder, savedInstanceState);

        return placeholder;
    }
}
