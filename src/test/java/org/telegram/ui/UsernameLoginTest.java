/*
 * Checks username login against ChatServer. One test signs in to an account made with
 * server.addAccount and expects the dialogs screen to remain after restart(). The other sends
 * empty, wrong and unknown input and expects no account to be activated.
 */
package org.telegram.ui;

import android.text.InputType;
import android.widget.TextView;

import org.junit.Test;
import org.telegram.AppTestCase;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.UserConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UsernameLoginTest extends AppTestCase {

    @Test
    public void a_user_logs_in_by_id_and_stays_logged_in_on_the_next_start() {
        // addAccount stores the MD5 hex of the password, and ChatServer's signIn compares the sent
        // password with it unchanged, so this login succeeds only if the app sends that digest.
        int id = server.addAccount("alice01", "secret123", "Alice", "8613800000000");
        launch();
        ((TextView) findText("Enter the username")).setText("alice01");
        // a text password field, so the keyboard neither shows nor learns it
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, ((TextView) findText("Enter the password")).getInputType());
        ((TextView) findText("Enter the password")).setText("secret123");
        click("Confirm");
        waitFor(() -> top() instanceof DialogsFragment);
        // A stack of one fragment means the login screen was removed, not left beneath the
        // dialogs.
        assertEquals(1, activity.getActionBarLayout().fragmentsStack.size());
        assertEquals(id, UserConfig.getInstance(0).getClientUserId());

        // the next start, with the memory caches gone
        restart();
        assertTrue(top() instanceof DialogsFragment);
        assertEquals("Alice", MessagesStorage.getInstance(0).getUser(id).first_name);
    }

    @Test
    public void empty_fields_a_wrong_password_and_an_unknown_id_are_refused() {
        server.addAccount("alice01", "secret123", "Alice", "8613800000000");
        launch();
        TextView username = (TextView) findText("Enter the username");
        TextView password = (TextView) findText("Enter the password");
        password.setText("secret123");
        // ChatServer's signIn looks up an empty hilamgId by phone instead, so this refusal cannot
        // be a server code.
        clickShows("Confirm", "Please enter the username");
        username.setText("alice01");
        password.setText("");
        clickShows("Confirm", "Please enter the password");
        password.setText("secret124");
        // signIn answers 1015 for a known id with another password, and 1013 for an id with no
        // account, as two steps below.
        clickShows("Confirm", "Wrong password");
        username.setText("nobody01");
        password.setText("secret123");
        clickShows("Confirm", "Wrong account or verification code");
        assertTrue(top() instanceof UsernameLoginActivity);
        assertEquals(0, UserConfig.getActivatedAccountsCount());
    }
}
