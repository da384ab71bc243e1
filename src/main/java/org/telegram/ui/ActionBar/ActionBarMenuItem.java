/*
 * Wraps one single-line, centred TextView in a FrameLayout to make a menu item. ActionBarMenu sets
 * the text through getTextView and puts the click listener on the frame itself.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

/**
 * A text item of an ActionBarMenu.
 */
public class ActionBarMenuItem extends FrameLayout {
    private final TextView textView;

    ActionBarMenuItem(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        // 14dp is converted to pixels once and used on both sides, so the item is the text width
        // plus 28dp wide. The text fills the frame's height, which lets its centre gravity place
        // it in the middle vertically.
        int padding = AndroidUtilities.dp(14);
        textView.setPadding(padding, 0, padding, 0);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public TextView getTextView() {
        return textView;
    }
}
