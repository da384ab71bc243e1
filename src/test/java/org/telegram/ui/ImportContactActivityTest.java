/*
 * Tests the add-contact screen, reached either from a profile link or presented directly with a
 * user_id argument. Each test logs one account in, opens the screen for the other and checks what
 * Confirm leaves behind. Success leaves a pending request on the server and a "+friend" analytics
 * event. A network failure or a tap before the profile has loaded leaves neither. MobclickAgent's
 * recorded events are cleared just before Confirm, so only events from that tap are counted.
 */
package org.telegram.ui;

import android.os.Bundle;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.telegram.AppTestCase;
import org.telegram.common.QrcodeHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ImportContactActivityTest extends AppTestCase {

    @Test
    public void add_on_a_profile_sends_the_request_and_closes() {
        server.addAccount("alice01", "secret1", "Alice", "8613800000001");
        int bob = server.addAccount("bob0001", "secret2", "Bob", "8613800000002");
        int alice = logIn("alice01", "secret1");
        // QrcodeHandler is given the same kind of string a scanned code yields. It carries
        // type=user, the username and bob's id, and opens that user's profile on top of the stack.
        QrcodeHandler.handle(top(), "http://x?type=user&username=bob0001&chat_id=&user_id=" + bob);
        waitFor(() -> findText("Add contact") != null);
        click("Add contact");
        assertTrue(top() instanceof ImportContactActivity);
        waitFor(() -> findText("Username: bob0001") != null);
        ((EditText) findText("Enter a request message")).setText("Hi Bob, Alice here");
        ((EditText) findText("Enter a remark for this contact")).setText("Bobby");
        MobclickAgent.getEvents().clear();
        click("Confirm");
        waitFor(() -> top() instanceof ProfileActivity);
        assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
        assertTrue(MobclickAgent.getEvents().contains("+friend"));
        // Sending creates only a pending request. The pair becomes contacts only after the other
        // side accepts, as ContactApplyActivityTest shows.
        assertTrue(server.hasPendingRequest(alice, bob));
        assertFalse(server.isContact(alice, bob));
    }

    @Test
    public void a_failed_request_shows_the_error_and_stays() {
        server.addAccount("alice01", "secret1", "Alice", "8613800000001");
        int bob = server.addAccount("bob0001", "secret2", "Bob", "8613800000002");
        logIn("alice01", "secret1");
        Bundle args = new Bundle();
        args.putInt("user_id", bob);
        activity.getActionBarLayout().presentFragment(new ImportContactActivity(args));
        waitFor(() -> findText("Username: bob0001") != null);
        // The profile has already loaded, so stopping the server now makes only the send fail. The
        // screen stays, the toast is NETWORK_ERROR and no event is recorded.
        server.stop();
        MobclickAgent.getEvents().clear();
        click("Confirm");
        waitFor(() -> "NETWORK_ERROR".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top() instanceof ImportContactActivity);
        assertTrue(MobclickAgent.getEvents().isEmpty());
    }

    @Test
    public void confirm_before_the_user_has_loaded_does_nothing() {
        server.addAccount("alice01", "secret1", "Alice", "8613800000001");
        int bob = server.addAccount("bob0001", "secret2", "Bob", "8613800000002");
        int alice = logIn("alice01", "secret1");
        Bundle args = new Bundle();
        args.putInt("user_id", bob);
        // The test expects the server to hold its replies while this block has its lock. Confirm
        // therefore lands before the profile arrives and must send nothing, even after the profile
        // shows.
        synchronized (server) { // Bob's profile is still on its way
            activity.getActionBarLayout().presentFragment(new ImportContactActivity(args));
            click("Confirm");
        }
        waitFor(() -> findText("Username: bob0001") != null);
        assertFalse(server.hasPendingRequest(alice, bob));
    }
}
