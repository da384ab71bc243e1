/*
 * Covers the bottom tab bar over the chats, contacts and own-profile tabs with several seeded
 * accounts. Other accounts act through as(), which sends requests over the second
 * ConnectionsManager slot so that messages and contact requests reach the server while the app
 * stays logged in on slot 0. login, back and clickTab each end with settle, which advances the
 * looper 300 ms so delayed tab-bar work runs before the next check. The tests check what each tab
 * lists, the unread badge and request dot, that the bar hides over pushed screens, and that tab
 * fragments are reused and cannot be swiped away.
 */
package org.telegram.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.telegram.AppTestCase;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import chat.zhifeiji.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The tab bar over the dialogs, contacts and own-profile tabs, with two accounts on the stand-in. */
public class TabsTest extends AppTestCase {
    /**
     * User ids returned by the server for the two seeded accounts; set by accounts(), which each
     * test calls first.
     */
    private int alice;
    private int bob;

    private void accounts() {
        alice = server.addAccount("alice01", "secret1", "Alice", "8613800000001");
        bob = server.addAccount("bob0001", "secret2", "Bob", "8613800000002");
    }

    private void login(String id, String password) {
        logIn(id, password);
        settle();
    }

    private void back() {
        activity.onBackPressed();
        idle();
        settle();
    }

    /**
     * Advances the main looper by 300 ms, long enough for the bar's delayed show that the last
     * test races against.
     */
    private static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Another account acts over the wire (the app's second ConnectionsManager slot). */
    private void as(int userId, TLObject req) {
        // Switches slot 1 to the acting user before each request, so consecutive calls may act as
        // different accounts.
        ConnectionsManager.getInstance(1).setUserId(userId);
        AtomicReference<TLObject> reply = new AtomicReference<>();
        // Stores the error when there is one, so a failed request ends the wait and fails the
        // check below instead of waiting on.
        ConnectionsManager.getInstance(1).sendRequest(req, (response, error) -> reply.set(error != null ? error : response));
        waitFor(() -> reply.get() != null);
        assertFalse(reply.get() instanceof TLRPC.TL_error);
    }

    private void message(int from, int to, String text) {
        TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
        req.user_id = to;
        req.message = text;
        as(from, req);
    }

    private void request(int from, int to) {
        TLRPC.TL_hilamg_importContacts req = new TLRPC.TL_hilamg_importContacts();
        // Sending this import to a user is a contact request; two users who request each other
        // become contacts, as the contacts test shows.
        req.id.add(to);
        as(from, req);
    }

    private View tab(int index) {
        return ((ViewGroup) activity.findViewById(R.id.tab_container)).getChildAt(index);
    }

    private void clickTab(int index) {
        tab(index).findViewById(R.id.tab_view).performClick();
        idle();
        settle();
    }

    private boolean tabBarShown() {
        return activity.findViewById(R.id.tab_container).isShown();
    }

    /** The count on tab 0, or null when hidden. */
    private String unreadBadge() {
        TextView count = tab(0).findViewById(R.id.tab_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
    }

    @Test
    public void dialogs_tab_lists_chats_and_a_sent_text_arrives_unread_at_the_other_account() {
        accounts();
        // Sent before the app logs in, so the message must arrive through the initial load.
        message(bob, alice, "Hi Alice");

        login("alice01", "secret1");
        assertTrue(tabBarShown());
        for (int i = 0; i < 3; i++) {
            // The tab titles are fixed Chinese texts, checked in order for tabs 0 to 2.
            assertEquals(new String[]{"消息", "联系人", "我的"}[i], ((TextView) tab(i).findViewById(R.id.tab_text)).getText().toString());
        }
        waitFor(() -> findText("Hi Alice") != null);
        assertNotNull(findText("Bob"));
        // The 1 found in the list is the row's unread count, which the tab badge below matches.
        assertNotNull(findText("1"));
        assertEquals("1", unreadBadge());

        click("Bob");
        assertTrue(top() instanceof ChatActivity);
        assertFalse(tabBarShown());
        // Opening the chat reads the message, which clears the badge on tab 0.
        waitFor(() -> findText("Hi Alice") != null && unreadBadge() == null);
        ((EditText) findText("Message")).setText("Hello Bob");
        click("Send");
        waitFor(() -> findText("Hello Bob") != null);

        back();
        assertTrue(top() instanceof DialogsFragment);
        assertTrue(tabBarShown());
        waitFor(() -> findText("Hello Bob") != null);
        assertNull(unreadBadge());

        login("bob0001", "secret2");
        waitFor(() -> findText("Hello Bob") != null);
        assertNotNull(findText("Alice"));
        assertEquals("1", unreadBadge());
    }

    @Test
    public void contacts_tab_shows_the_menu_the_contacts_and_the_pending_requests_dot() {
        accounts();
        int carol = server.addAccount("carol01", "secret3", "Carol", "8613800000003");
        int dave = server.addAccount("dave001", "secret4", "Dave", "8613800000004");
        // The first two requests are mutual, so those two accounts become contacts; the requests
        // from the third and fourth accounts stay pending, and these are what the dot reflects.
        request(bob, alice);
        request(alice, bob);
        request(carol, alice);
        request(dave, alice);
        server.createChat("Team", alice, bob);
        message(bob, alice, "Hi Alice");

        // the two waiting requests show on tab 1 before it is opened, after a login and after a start
        login("alice01", "secret1");
        waitFor(this::dotShown);
        restart();
        assertTrue(top() instanceof DialogsFragment);
        waitFor(this::dotShown);
        clickTab(1);
        assertTrue(top() instanceof ContactsFragment);
        assertTrue(tabBarShown());
        waitFor(() -> findText("Bob") != null && dotShown());
        assertNotNull(findText("New contacts"));
        // A pending requester is not listed as a contact.
        assertNull(findText("Carol"));

        click("Group chats");
        assertTrue(top() instanceof DialogsActivity);
        assertFalse(tabBarShown());
        waitFor(() -> findText("Team") != null);
        // Group chats lists only the group, not the private chat with its message.
        assertNull(findText("Hi Alice"));
        back();
        click("Invite friends");
        assertTrue(top() instanceof QrcodeActivity);
        back();
        click("Bob");
        assertTrue(top() instanceof ProfileActivity);
        back();
        click("New contacts");
        assertTrue(top() instanceof ContactApplyActivity);
        // Viewing the requests clears the dot.
        waitFor(() -> findText("Dave") != null && !dotShown());

        // Requesting back turns both pending requests into contacts, so after back the new contact
        // is listed and the dot stays off.
        request(alice, carol);
        request(alice, dave);
        back();
        assertTrue(tabBarShown());
        waitFor(() -> findText("Carol") != null && !dotShown());
    }

    private boolean dotShown() {
        return tab(1).findViewById(R.id.tab_point).getVisibility() == View.VISIBLE;
    }

    @Test
    public void me_tab_shows_the_own_profile_and_other_profiles_offer_chat_or_add() {
        accounts();
        int carol = server.addAccount("carol01", "secret3", "Carol", "8613800000003");
        request(bob, alice);
        request(alice, bob);

        login("alice01", "secret1");
        clickTab(2);
        MeFragment me = (MeFragment) top();
        assertTrue(tabBarShown());
        assertNotNull(findText("Alice"));
        assertNotNull(findText("Username: alice01"));
        // Reads the fragment's private actionBar; its first child is hidden on the Me tab.
        assertEquals(View.GONE, ((ViewGroup) ReflectionHelpers.getField(me, "actionBar")).getChildAt(0).getVisibility());

        click("My QR code");
        assertTrue(top() instanceof QrcodeActivity);
        assertFalse(tabBarShown());
        back();
        // Back returns the very same MeFragment instance, not a new one.
        assertSame(me, top());
        assertTrue(tabBarShown());
        click("My invite codes");
        assertTrue(top() instanceof InviteCodeActivity);
        back();
        click("Settings");
        assertTrue(top() instanceof CurrencyActivity);
        back();

        clickTab(1);
        waitFor(() -> findText("Bob") != null);
        click("Bob");
        waitFor(() -> findText("Send message") != null);
        click("Send message");
        assertTrue(top() instanceof ChatActivity);
        back();
        back();

        // a scanned card opens a stranger's profile
        click("Invite friends");
        // This link carries only a user_id on an unrelated host and is still accepted; a
        // non-contact's profile offers Add contact instead of Send message.
        org.telegram.common.QrcodeHandler.handle(top(), "http://x/?user_id=" + carol);
        waitFor(() -> findText("Add contact") != null);
        click("Add contact");
        assertTrue(top() instanceof ImportContactActivity);
    }

    /** A drag from the left edge across most of the screen, along the action bar. */
    private void swipeRight() {
        View layout = activity.getActionBarLayout();
        int[] at = new int[2];
        layout.getLocationInWindow(at);
        // 28 dp below the layout's top keeps the touch on the action bar, and x starts 2 px from
        // the left edge.
        float y = at[1] + AndroidUtilities.dp(28);
        float x = at[0] + 2;
        // For a 1000-pixel-wide layout at x 0, the drag runs from 2 to 900 and passes 451 midway.
        float end = at[0] + layout.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x + end) / 2, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, end, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, end, y, 0));
        idle();
        settle();
    }

    @Test
    public void tabs_reuse_their_fragments_and_only_other_screens_swipe_back() {
        accounts();
        login("alice01", "secret1");
        BaseFragment dialogs = top();
        clickTab(1);
        BaseFragment contacts = top();
        swipeRight();
        // A tab's root fragment stays in place after the swipe.
        assertSame(contacts, top());

        click("Invite friends");
        assertFalse(tabBarShown());
        swipeRight();
        // Swiping back from a screen pushed over the tab pops it and shows the bar again.
        assertSame(contacts, top());
        assertTrue(tabBarShown());

        clickTab(2);
        BaseFragment me = top();
        swipeRight();
        assertSame(me, top());
        clickTab(0);
        assertSame(dialogs, top());
        clickTab(2);
        assertSame(me, top());
        // Three fragments, one per tab, show that switching tabs reuses them instead of pushing
        // new ones.
        assertEquals(3, activity.getActionBarLayout().fragmentsStack.size());
    }

    @Test
    public void a_screen_opened_within_the_show_delay_keeps_the_bar_hidden() {
        accounts();
        login("alice01", "secret1");
        clickTab(1);
        click("Invite friends");
        // The back and the second open both run before settle, inside the bar's show delay.
        activity.onBackPressed();
        idle();
        click("Invite friends");
        settle();
        assertTrue(top() instanceof QrcodeActivity);
        assertFalse(tabBarShown());

        // tapping the shown tab changes nothing
        back();
        BaseFragment contacts = top();
        clickTab(1);
        assertSame(contacts, top());
        // The chats and contacts fragments are the only two on the stack.
        assertEquals(2, activity.getActionBarLayout().fragmentsStack.size());
    }
}
