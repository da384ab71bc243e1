/*
 * Adds two helpers to TextView: an int setTextSize that always uses dp, and a way to shift the
 * start compound drawable up or down.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose int text size is in dp.
 */
public class SimpleTextView extends TextView {

    public SimpleTextView(Context context) {
        super(context);
    }

    /** Text size in dp, so it does not follow the user's font scale. */
    public void setTextSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /** Moves the current left compound drawable down by value px (up when negative). */
    public void setLeftDrawableTopPadding(int value) {
        // Index 0 of the relative array is the start drawable, which is the left one in
        // left-to-right layouts; when there is none, nothing happens. The new bounds keep the
        // drawable's intrinsic size, so a 24px-tall icon with value 4 spans from 4 to 28.
        Drawable left = getCompoundDrawablesRelative()[0];
        if (left != null) {
            left.setBounds(0, value, left.getIntrinsicWidth(), left.getIntrinsicHeight() + value);
            invalidate();
        }
    }
}
