/*
 * Contacts screen with the tab container shown and swipe-back always disabled.
 */
package org.telegram.ui;

import android.os.Bundle;
import android.view.MotionEvent;

public class ContactsFragment extends ContactsActivity {
    public ContactsFragment(Bundle args) {
        super(args);
        showTabContainer = true;
    }

    @Override
    public boolean isSwipeBackEnabled(MotionEvent ev) {
        return false;
    }
}
