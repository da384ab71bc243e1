/*
 * Drives the bind-phone screen that follows logging in with an account whose phone is null, using
 * the AppTestCase helpers and the server's account and SMS records. Each test must call
 * logInWithoutPhone first: it creates the account, logs in through the username screen and caches
 * the two input fields. One test walks from a wrong code to the dialogs with the phone stored on
 * both sides. The other checks the refusals, and checks that the back arrow, not system back, logs
 * out.
 */
package org.telegram.ui;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.telegram.AppTestCase;
import org.telegram.messenger.UserConfig;

import java.time.Duration;

import chat.zhifeiji.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BindPhoneTest extends AppTestCase {

    /**
     * Found by their hint texts once the bind screen is on top; valid only after
     * logInWithoutPhone.
     */
    private TextView phone, code;

    /** Logs the phoneless account bobby01 in from the start; the app asks it to bind a phone. */
    private void logInWithoutPhone() {
        server.addAccount("bobby01", "secret123", "Bob", null);
        launch();
        ((TextView) findText("Enter the username")).setText("bobby01");
        ((TextView) findText("Enter the password")).setText("secret123");
        click("Confirm");
        waitFor(() -> top() instanceof BindPhoneActivity);
        phone = (TextView) findText("Enter the phone number");
        code = (TextView) findText("Enter the verification code");
    }

    @Test
    public void a_new_user_binds_a_phone_with_the_sms_code_and_reaches_the_dialogs() {
        logInWithoutPhone();
        phone.setText("13800000000");
        clickShows("Get code", "Code sent");
        // The server files the SMS under the number with 86 in front: the typed 13800000000
        // becomes 8613800000000. That same string is later expected as the stored phone on the
        // server and locally. The wait also needs the "59s" countdown to be on screen.
        waitFor(() -> findText("59s") != null && server.smsCode("8613800000000") != null);
        String sms = server.smsCode("8613800000000");
        // The leading "x" guarantees a code different from the sent one, so the wrong-code refusal
        // is seen before the real code is entered.
        code.setText("x" + sms);
        clickShows("Confirm", "Wrong verification code");
        code.setText(sms);
        click("Confirm");
        waitFor(() -> top() instanceof DialogsFragment);
        // Advances the main looper clock by 200 ms so the transition settles before the tab bar's
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.findViewById(R.id.tab_container).isShown());
        assertEquals("8613800000000", server.account("bobby01").phone);
        assertEquals("8613800000000", UserConfig.getInstance(0).getCurrentUser().phone);
        // the login screen below left with the bind screen: back closes the app, still logged in
        assertEquals(1, activity.getActionBarLayout().fragmentsStack.size());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(UserConfig.getInstance(0).isClientActivated());
    }

    @Test
    public void empty_fields_and_a_taken_phone_are_refused_and_back_logs_out() {
        // Another account already holds the phone that will be typed, so Get code is refused
        // further down.
        server.addAccount("alice01", "secret123", "Alice", "8613800000000");
        logInWithoutPhone();
        // With no phone typed, both buttons show the same refusal. With a phone but no code,
        // Confirm asks for the code instead.
        clickShows("Get code", "Please enter the phone number");
        clickShows("Confirm", "Please enter the phone number");
        phone.setText("13800000000");
        clickShows("Confirm", "Please enter the verification code");
        clickShows("Get code", "This phone number is already in use");
        // After the taken-phone refusal the phone field is still editable, so another number can
        // be tried.
        assertTrue(phone.isEnabled());

        // system back is refused; the back arrow logs out
        activity.onBackPressed();
        assertTrue(top() instanceof BindPhoneActivity);
        ((ViewGroup) fragmentView(top())).getChildAt(0).performClick();
        waitFor(() -> top() instanceof UsernameLoginActivity);
        assertEquals(1, activity.getActionBarLayout().fragmentsStack.size());
        // After the logout no account is activated, and the server still has no phone for the
        // account because the bind never completed.
        assertEquals(0, UserConfig.getActivatedAccountsCount());
        assertNull(server.account("bobby01").phone);
    }
}
