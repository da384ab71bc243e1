package org.telegram.ui;

import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Dialogs screen shown as a tab. Swipe-back is off.
 */
public class DialogsFragment extends DialogsActivity {
    public DialogsFragment(Bundle args) {
        super(args);
        showTabContainer = true;
    }

    @Override
    public boolean isSwipeBackEnabled(MotionEvent ev) {
        return false;
    }
}
