/*
 * Drives the forgot-password screen against the test server. One test resets a password with an
 * SMS code and proves that only the new password then logs in. The other walks each form check in
 * the order the screen applies them. Both start from openForgotPassword, which seeds one account
 * and looks up the screen's four fields by their hint texts, so the lookups must change if those
 * hints change.
 */
package org.telegram.ui;

import android.widget.TextView;

import org.junit.Test;
import org.telegram.AppTestCase;

import static org.junit.Assert.assertTrue;

public class ModifyPasswordTest extends AppTestCase {

    /**
     * Set by openForgotPassword, which each test must call first.
     */
    private TextView phone, code, password, repeat;

    private void openForgotPassword() {
        server.addAccount("alice01", "secret123", "Alice", "8613800000000");
        launch();
        click("Forgot password");
        assertTrue(top() instanceof ModifyPasswordActivity);
        phone = (TextView) findText("Enter the phone number");
        code = (TextView) findText("Enter the verification code");
        password = (TextView) findText("8-12 characters with letters and digits");
        repeat = (TextView) findText("Enter the new password again");
    }

    @Test
    public void a_user_resets_the_password_by_sms_and_only_the_new_one_logs_in() {
        openForgotPassword();
        // Entered without the country code; under the default +86 prefix it matches the seeded
        // 8613800000000.
        phone.setText("13800000000");
        clickShows("Get code", "Code sent");
        // The code is sent asynchronously, so the test waits until the server holds one for that
        // number before reading it back.
        waitFor(() -> server.smsCode("8613800000000") != null);
        code.setText(server.smsCode("8613800000000"));
        password.setText("newpass123");
        repeat.setText("newpass123");
        clickShows("Confirm", "Password changed");
        assertTrue(top() instanceof UsernameLoginActivity);

        ((TextView) findText("Enter the username")).setText("alice01");
        TextView passwordField = (TextView) findText("Enter the password");
        passwordField.setText("secret123");
        // The old password must now be refused before the new one is tried.
        clickShows("Confirm", "Wrong password");
        passwordField.setText("newpass123");
        click("Confirm");
        waitFor(() -> top() instanceof DialogsFragment);
    }

    @Test
    public void the_form_checks_each_field_and_the_server_checks_the_code() {
        openForgotPassword();
        clickShows("Get code", "Please enter the phone number");
        clickShows("Confirm", "Please enter the phone number");
        phone.setText("13900000000");
        clickShows("Confirm", "Please enter the verification code");
        code.setText("123456");
        clickShows("Confirm", "Please enter the password");
        password.setText("abc123");
        clickShows("Confirm", "The password must be at least 8 characters long");
        password.setText("abcdefgh");
        clickShows("Confirm", "The password must contain both letters and digits");
        password.setText("newpass123");
        // With a valid password, the empty repeat field gets the same prompt as an empty password.
        clickShows("Confirm", "Please enter the password");
        repeat.setText("newpass124");
        clickShows("Confirm", "The two passwords do not match");
        repeat.setText("newpass123");
        // Every field passes the form's checks, so this refusal comes from the server: no code was
        // requested for this number.
        clickShows("Confirm", "Wrong verification code");
        // no account has this phone
        clickShows("Get code", "Wrong account or verification code");
    }
}
