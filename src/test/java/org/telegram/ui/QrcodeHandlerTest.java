/*
 * Feeds scanned links straight to QrcodeHandler.handle. A contact's user link opens
 * ProfileActivity, and one's own link pushes nothing. A chat link loads the chat into
 * MessagesController without a toast, and a link of another scheme shows Invalid link.
 */
package org.telegram.ui;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.telegram.AppTestCase;
import org.telegram.common.QrcodeHandler;
import org.telegram.messenger.MessagesController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class QrcodeHandlerTest extends AppTestCase {

    /**
     * Prefixes the given query with a fixed local address, as a scanned card would carry it.
     */
    private static String link(String query) {
        return "http://127.0.0.1:8080?" + query;
    }

    @Test
    public void scanned_links_open_a_profile_load_a_chat_or_show_invalid() {
        int alice = server.addAccount("alice01", "secret1", "Alice", "8613800000001");
        int bob = server.addAccount("bob0001", "secret2", "Bob", "8613800000002");
        // Requests in both directions make the two accounts contacts, and the wait below makes
        // sure the contact is already cached before the first link is handled.
        contactRequest(alice, bob, "");
        contactRequest(bob, alice, "");
        int chat = server.createChat("Team", alice, bob);
        logIn("alice01", "secret1");
        waitFor(() -> MessagesController.getInstance(0).getUser(bob) != null);

        // a contact opens at once, from what the app holds
        QrcodeHandler.handle(top(), link("type=user&username=bob0001&chat_id=&user_id=" + bob));
        assertTrue(top() instanceof ProfileActivity);
        waitFor(() -> findText("Send message") != null);
        activity.onBackPressed();

        QrcodeHandler.handle(top(), link("type=user&username=alice01&chat_id=&user_id=" + alice));
        idle();
        assertTrue(top() instanceof DialogsFragment);
        // A stack size of 1 shows that the own link pushed no profile over the chats list.
        assertEquals(1, activity.getActionBarLayout().fragmentsStack.size());

        QrcodeHandler.handle(top(), link("type=chat&chat_id=" + chat));
        waitFor(() -> MessagesController.getInstance(0).getChat(chat) != null);
        assertEquals("Team", MessagesController.getInstance(0).getChat(chat).title);
        assertNull(ShadowToast.getTextOfLatestToast());

        QrcodeHandler.handle(top(), "mailto:bob@example.com");
        idle();
        assertEquals("Invalid link", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof DialogsFragment);
    }
}
