/*
 * Checks phone-number login. The country picked in CountrySelectActivity supplies the prefix the
 * typed number is joined to. A successful login leaves only the chats screen on the stack, and
 * empty fields or a wrong password are refused without activating any account.
 */
package org.telegram.ui;

import android.widget.TextView;

import org.junit.Test;
import org.telegram.AppTestCase;
import org.telegram.messenger.UserConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class PhoneLoginTest extends AppTestCase {

    @Test
    public void a_user_logs_in_by_phone_after_picking_the_country() {
        // Stored with the 93 prefix, so the typed 700123456 matches only once +93 is chosen; under
        // +86 it becomes 86700123456, which no account has.
        int id = server.addAccount("alice01", "secret123", "Alice", "93700123456");
        launch();
        click("Log in with phone");
        ((TextView) findText("Enter the phone number")).setText("700123456");
        ((TextView) findText("Enter the password")).setText("secret123");
        // under the default +86 the number is unknown
        clickShows("Confirm", "Wrong account or verification code");
        click("+86");
        assertTrue(top() instanceof CountrySelectActivity);
        click("Afghanistan");
        assertTrue(top() instanceof PhoneLoginActivity);
        assertNotNull(findText("+93"));
        // The typed number and password survive the round trip through the country picker, so
        // Confirm is pressed without entering them again.
        click("Confirm");
        waitFor(() -> top() instanceof DialogsFragment);
        assertEquals(id, UserConfig.getInstance(0).getClientUserId());
        // no login screen is left under the chats: back closes the app, still logged in
        assertEquals(1, activity.getActionBarLayout().fragmentsStack.size());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(UserConfig.getInstance(0).isClientActivated());
    }

    @Test
    public void empty_fields_and_a_wrong_password_are_refused() {
        server.addAccount("alice01", "secret123", "Alice", "8613800000000");
        launch();
        click("Log in with phone");
        TextView phone = (TextView) findText("Enter the phone number");
        TextView password = (TextView) findText("Enter the password");
        clickShows("Confirm", "Please enter the phone number");
        phone.setText("13800000000");
        clickShows("Confirm", "Please enter the password");
        password.setText("secret999");
        clickShows("Confirm", "Wrong password");
        // Zero activated accounts proves that none of the three refusals logged anything in.
        assertEquals(0, UserConfig.getActivatedAccountsCount());
    }
}
