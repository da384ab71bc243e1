/*
 * Exercises the sign-up screen opened from login against ChatServer: a full sign-up that lands on
 * BindPhoneActivity, the checks the form makes before sending, and the refusals register returns
 * for invite codes and taken names. signUp must run before fill, since it finds the three fields
 * by their hints.
 */
package org.telegram.ui;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.telegram.AppTestCase;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UsernameRegisterTest extends AppTestCase {

    private TextView[] fields;

    /** Opens the sign-up screen from the login screen. */
    private void signUp() {
        click("Sign up");
        // Index 0 is the username, 1 the password and 2 the invite code. The code reaches
        // ChatServer in the request's email field, where it is trimmed and uppercased.
        fields = new TextView[]{(TextView) findText("6-32 letters, digits or _, starting with a letter"),
                (TextView) findText("8-20 characters with letters and digits"), (TextView) findText("Enter the invite code")};
    }

    private void fill(String id, String password, String code) {
        fields[0].setText(id);
        fields[1].setText(password);
        fields[2].setText(code);
    }

    /**
     * The click goes to child 0 of the agreement text's parent, so this depends on that view
     * staying first in its layout.
     */
    private void agree() {
        ((ViewGroup) findText("I have read and agree to the 《User Agreement》").getParent()).getChildAt(0).performClick();
    }

    @Test
    public void a_new_user_signs_up_with_an_invite_code_and_is_asked_to_bind_a_phone() {
        launch();
        signUp();
        fill("carol01", "secret123", server.firstInviteCode());
        ((TextView) findText("Enter a nickname")).setText("Carol");
        agree();
        click("Confirm");
        waitFor(() -> top() instanceof BindPhoneActivity);
        assertEquals(1, activity.getActionBarLayout().fragmentsStack.size());
        assertEquals("Carol", server.account("carol01").first_name);
        assertEquals(server.account("carol01").id, UserConfig.getInstance(0).getClientUserId());
        // meUrlPrefix reaches the app only through help.getConfig, so this waits until the app has
        // fetched and applied that config.
        waitFor(() -> ("127.0.0.1:" + server.port()).equals(MessagesController.getInstance(0).linkPrefix));
    }

    @Test
    public void the_form_checks_each_field_before_sending() {
        launch();
        signUp();
        clickShows("Confirm", "Please enter a username");
        fill("carol", "", "");
        clickShows("Confirm", "The username must be at least 6 characters long");
        fill("1carol01", "", "");
        clickShows("Confirm", "The username must start with a letter and contain only letters, digits or _");
        // a long name with a stray character is refused at once
        fill("mountaintraveller2024andphotographer1998!", "", "");
        long start = System.currentTimeMillis();
        clickShows("Confirm", "The username must start with a letter and contain only letters, digits or _");
        assertTrue(System.currentTimeMillis() - start < 2000);
        fill("carol01", "", "");
        clickShows("Confirm", "Please set a password");
        fill("carol01", "abc123", "");
        // ChatServer checks neither password length nor the mix of letters and digits, so these
        // two messages can only come from the form.
        clickShows("Confirm", "The password must be at least 8 characters long");
        fill("carol01", "abcdefgh", "");
        clickShows("Confirm", "The password must contain both letters and digits");
        fill("carol01", "secret123", server.firstInviteCode());
        clickShows("Confirm", "Please read and agree to the User Agreement first");
        // Every step above was refused, the last one for the unticked agreement, so none of them
        // may have created the account.
        assertNull(server.account("carol01"));
    }

    @Test
    public void an_invite_code_that_is_used_unknown_malformed_or_missing_is_refused() {
        server.addAccount("alice01", "secret123", "Alice", "8613800000000");
        launch();
        signUp();
        agree();
        fill("carol01", "secret123", server.firstInviteCode());
        clickShows("Confirm", "Signed up");
        waitFor(() -> top() instanceof BindPhoneActivity);
        // BindPhoneActivity's back arrow logs out; the login screen replaces it
        ((ViewGroup) fragmentView(top())).getChildAt(0).performClick();
        waitFor(() -> top() instanceof UsernameLoginActivity);
        assertEquals(1, activity.getActionBarLayout().fragmentsStack.size());

        signUp();
        agree();
        fill("dave001", "secret123", server.firstInviteCode());
        // The first code was used up by carol01 above, so register answers 4002. ZZZZ2222 has a
        // valid format but was never issued.
        clickShows("Confirm", "The invite code is invalid or already used");
        fill("dave001", "secret123", "ZZZZ2222");
        clickShows("Confirm", "The invite code is invalid or already used");
        fill("dave001", "secret123", "bad-code");
        // "bad-code" has 8 characters but contains a hyphen, so it fails the
        // eight-letters-or-digits pattern and gets 4003, not 4002.
        clickShows("Confirm", "Invalid invite code format");
        fill("dave001", "secret123", "");
        clickShows("Confirm", "Please enter an invite code");
        fill("alice01", "secret123", server.issueInviteCode(0));
        // register checks for a taken name, case-insensitively, before any invite-code check, so
        // this freshly issued code stays unused.
        clickShows("Confirm", "This username is already taken");
        assertNull(server.account("dave001"));
    }
}
