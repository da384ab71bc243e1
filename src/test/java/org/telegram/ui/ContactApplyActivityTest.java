/*
 * Covers the new-contacts list and accepting a request. Requests are seeded on the server through
 * contactRequest(from, to, message), and each account logs in through the UI. The first test sees
 * the request from both sides, the receiver's unhandled count and badge, the accept flow, contact
 * records on both sides, and the greeting the server records from the accepter. The second test
 * makes the request unfindable between opening and accepting it, so the server's error text is
 * toasted and no message is sent.
 */
package org.telegram.ui;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.telegram.AppTestCase;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.SharedConfig;
import org.telegram.tgnet.TLRPC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ContactApplyActivityTest extends AppTestCase {
    /**
     * Expected as the first message sent by the accepting account. It is checked on the server,
     * then in the chat lists of both accounts.
     */
    private static final String GREETING = "We are contacts now. Let's chat!";

    @Test
    public void a_request_is_accepted_and_both_become_contacts() {
        int alice = server.addAccount("alice01", "secret1", "Alice", "8613800000001");
        int bob = server.addAccount("bob0001", "secret2", "Bob", "8613800000002");
        contactRequest(alice, bob, "Hi Bob, Alice here");
        logIn("alice01", "secret1");
        // Tab index 1 is where the "New contacts" entry is clicked.
        tapTab(1);
        click("New contacts");
        waitFor(() -> findText("Pending") != null);
        assertNotNull(findText("Bob"));
        assertNotNull(findText("Hi Bob, Alice here"));

        logIn("bob0001", "secret2");
        tapTab(1);
        // For the receiver the request counts as one unhandled item, shown as the "1" badge.
        // Opening the list must bring SharedConfig.unHandleCount back to 0.
        waitFor(() -> SharedConfig.unHandleCount == 1 && findText("1") != null);
        click("New contacts");
        waitFor(() -> findText("View") != null);
        assertEquals(0, SharedConfig.unHandleCount);
        click("View");
        assertTrue(top() instanceof ImportContactActivity);
        // On the view screen the request message is shown but its view is disabled.
        assertFalse(findText("Hi Bob, Alice here").isEnabled());
        click("Accept");
        waitFor(() -> findText("Added") != null);
        assertTrue(top() instanceof ContactApplyActivity);
        assertEquals("Request accepted", ShadowToast.getTextOfLatestToast());
        assertTrue(server.isContact(alice, bob) && server.isContact(bob, alice));
        // After accepting, the first entry of the receiver's local contact list is the requester.
        assertEquals(alice, ContactsController.getInstance(0).contacts.get(0).id);
        waitFor(() -> !server.messages().isEmpty());
        TLRPC.Message greeting = server.messages().get(0);
        assertEquals(GREETING, greeting.message);
        assertEquals(bob, greeting.from_id);

        activity.onBackPressed();
        tapTab(0);
        waitFor(() -> findText(GREETING) != null);
        logIn("alice01", "secret1");
        waitFor(() -> findText(GREETING) != null);
    }

    @Test
    public void accepting_a_request_that_is_gone_shows_the_server_error() {
        int alice = server.addAccount("alice01", "secret1", "Alice", "8613800000001");
        int bob = server.addAccount("bob0001", "secret2", "Bob", "8613800000002");
        // An empty request message makes the list show a default text instead.
        contactRequest(alice, bob, "");
        logIn("bob0001", "secret2");
        tapTab(1);
        click("New contacts");
        waitFor(() -> findText("View") != null);
        assertNotNull(findText("Hi, please accept my contact request"));
        click("View");
        // The reverse request is seeded while the view screen is open. The server then no longer
        // finds the original request, which the REQUEST_NOT_FOUND toast below confirms.
        contactRequest(bob, alice, "");
        click("Accept");
        waitFor(() -> "REQUEST_NOT_FOUND".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top() instanceof ImportContactActivity);
        assertTrue(server.messages().isEmpty());
    }
}
