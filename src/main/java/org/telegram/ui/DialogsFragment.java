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
    public boolean onFragmentCreate() {
        // a login or a logged-in start reaches the tabs here: the contacts tab's dot counts the waiting requests
        getContactsController().loadPendingRequestsCount();
        return super.onFragmentCreate();
    }

    @Override
    public boolean isSwipeBackEnabled(MotionEvent ev) {
        return false;
    }
}
