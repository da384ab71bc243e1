/*
 * Walks the login screen's help link: the tips screen must show its title and all four tips, and
 * back must return to the username login screen beneath it.
 */
package org.telegram.ui;

import org.junit.Test;
import org.telegram.AppTestCase;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginTipsTest extends AppTestCase {

    @Test
    public void a_user_who_cannot_log_in_reads_the_tips_and_goes_back() {
        launch();
        click("Can't log in");
        assertTrue(top() instanceof LoginTipsActivity);
        assertNotNull(findText("Can't log in?"));
        assertNotNull(findText("Make sure the username is correct"));
        assertNotNull(findText("Make sure the password is correct (it is case-sensitive)"));
        assertNotNull(findText("You can reset the password with your bound phone number"));
        assertNotNull(findText("If you have lost your account, please contact customer service"));
        // Back is sent straight to the activity; the check after it shows the tips screen was
        // stacked over the login screen rather than replacing it.
        activity.onBackPressed();
        assertTrue(top() instanceof UsernameLoginActivity);
    }
}
