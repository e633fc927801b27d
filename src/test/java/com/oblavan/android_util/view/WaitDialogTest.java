/*
 * Robolectric test: a shown WaitDialog has a view with id pbWait, and it stays showing after a
 * back press and a touch outside it.
 */
package com.oblavan.android_util.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;

import com.oblavan.android_util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaitDialogTest {

    @Test
    public void showsItsLayoutAndIgnoresBackAndOutsideTouches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WaitDialog dialog = new WaitDialog(activity);
        dialog.show();
        assertNotNull(dialog.findViewById(R.id.pbWait));

        dialog.onBackPressed();
        // ACTION_OUTSIDE at (-50, -50) copies what a window reports for a touch outside its
        // bounds.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -50, -50, 0));
        assertTrue(dialog.isShowing());
    }
}
