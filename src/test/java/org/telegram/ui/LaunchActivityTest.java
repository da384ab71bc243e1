/*
 * Checks LaunchActivity's fragment stack through AppTestCase. A logged-out start shows the
 * username login screen with the tab bar hidden. Presenting a fragment pushes it and hides the one
 * below, and back pops it again. BindPhoneActivity serves as a fragment that refuses back: only
 * after finishFragment removes it does back, with one fragment left, finish the activity.
 */
package org.telegram.ui;

import android.view.View;

import org.junit.Test;
import org.telegram.AppTestCase;

import chat.zhifeiji.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LaunchActivityTest extends AppTestCase {

    @Test
    public void logged_out_start_shows_the_login_screen_without_tabs() {
        launch();
        assertTrue(top() instanceof UsernameLoginActivity);
        assertNotNull(findText("Log in"));
        assertNotNull(findText("Sign up"));
        assertFalse(activity.findViewById(R.id.tab_container).isShown());
    }

    @Test
    public void fragments_are_presented_and_finished_with_back() {
        launch();
        UsernameLoginActivity login = (UsernameLoginActivity) top();
        click("Can't log in");
        assertTrue(top() instanceof LoginTipsActivity);
        // The login screen stays on the stack under the tips screen, so there are two entries, but
        // its view is no longer shown.
        assertEquals(2, activity.getActionBarLayout().fragmentsStack.size());
        assertFalse(fragmentView(login).isShown());

        activity.onBackPressed();
        // Lets the pop finish on the main looper before the top fragment and its text are checked.
        idle();
        assertEquals(login, top());
        assertNotNull(findText("Log in"));

        // a fragment that refuses back stays; the last one left ends the activity
        activity.getActionBarLayout().presentFragment(new BindPhoneActivity());
        idle();
        activity.onBackPressed();
        assertTrue(top() instanceof BindPhoneActivity);
        top().finishFragment();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
