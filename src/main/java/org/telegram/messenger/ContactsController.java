/*
 * Keeps one contacts list per account index and fills it from two sources: a full reload from the
 * server, and mutual contacts handed in by other code. Both paths go through addContacts on the UI
 * thread, which also stores each user through MessagesController and posts contactsDidLoad. The
 * class also counts pending requests for the contacts badge and clears itself after logout.
 */
package org.telegram.messenger;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.HashMap;

/** An account's contacts, loaded from the server; changed on the UI thread only. */
public class ContactsController {
    private static final HashMap<Integer, ContactsController> instances = new HashMap<>();

    private final int currentAccount;
    /**
     * Holds each user id at most once; addContacts replaces an older copy.
     */
    public ArrayList<TLRPC.User> contacts = new ArrayList<>();

    private ContactsController(int account) {
        currentAccount = account;
    }

    public static synchronized ContactsController getInstance(int account) {
        ContactsController controller = instances.get(account);
        if (controller == null) {
            controller = new ContactsController(account);
            instances.put(account, controller);
        }
        return controller;
    }

    /** Loads the contacts from the server, then posts contactsDidLoad. */
    public void loadContacts() {
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_contacts_getContacts(), (response, error) -> {
            // On an error or an unexpected reply the list stays as it was and nothing is posted.
            if (!(response instanceof TLRPC.TL_contacts_contacts)) {
                FileLog.e("loadContacts: " + (error != null ? error.text : response));
                return;
            }
            ArrayList<TLRPC.User> users = ((TLRPC.TL_contacts_contacts) response).users;
            // Clearing and refilling happen in one UI-thread task, so observers never see a
            // half-emptied list.
            AndroidUtilities.runOnUIThread(() -> {
                contacts.clear();
                addContacts(users);
            });
        });
    }

    /** Counts the requests waiting for this user's answer into SharedConfig.setUnhandleCount (the contacts badges). */
    public void loadPendingRequestsCount() {
        TLRPC.Tl_hilamg_getRequestContacts req = new TLRPC.Tl_hilamg_getRequestContacts();
        req.userId = UserConfig.getInstance(currentAccount).clientUserId;
        // The sequence number is taken before the request goes out and is passed back with the
        // count to SharedConfig.setUnhandleCount.
        int askedAt = SharedConfig.nextUnhandleSequence();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            // A failed request or a missing list leaves the badge count untouched.
            if (!(response instanceof TLRPC.TL_hilamg_requestContacts) || ((TLRPC.TL_hilamg_requestContacts) response).requestContacts == null) {
                return;
            }
            int count = 0;
            for (TLRPC.TL_hilamg_Contact contact : ((TLRPC.TL_hilamg_requestContacts) response).requestContacts) {
                // Status 2: the request was sent to this user and waits for an answer.
                if (contact.status == 2) {
                    count++;
                }
            }
            int finalCount = count;
            AndroidUtilities.runOnUIThread(() -> SharedConfig.setUnhandleCount(finalCount, askedAt));
        }, 6);
    }

    /** Adds users who are now contacts both ways; may be called off the UI thread. */
    public void addMutualContact(ArrayList<TLRPC.User> users) {
        AndroidUtilities.runOnUIThread(() -> addContacts(users));
    }

    private void addContacts(ArrayList<TLRPC.User> users) {
        MessagesController messagesController = MessagesController.getInstance(currentAccount);
        for (TLRPC.User user : users) {
            if (user == null) {
                continue;
            }
            // Marked as a contact and saved with fromCache false, so MessagesController also
            // writes it to storage.
            user.contact = true;
            messagesController.putUser(user, false);
            // Walks backwards so removals don't skip entries. Example: [A(1), B(2)] plus a new B
            // gives [A, new B], with the newest copy at the end.
            for (int i = contacts.size() - 1; i >= 0; i--) {
                if (contacts.get(i).id == user.id) {
                    contacts.remove(i);
                }
            }
            contacts.add(user);
        }
        // Posted once per batch, even when the batch was empty.
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.contactsDidLoad);
    }

    /** Loads the contacts once after login (UserConfig.syncContacts). */
    public void checkAppAccount() {
        UserConfig userConfig = UserConfig.getInstance(currentAccount);
        if (userConfig.syncContacts) {
            // The flag is cleared before loading, so a failed load is not retried by a later
            // check.
            userConfig.syncContacts = false;
            loadContacts();
        }
    }

    /** Drops the contacts kept in memory once the account is logged out. */
    public void deleteUnknownAppAccounts() {
        if (!UserConfig.getInstance(currentAccount).isClientActivated()) {
            contacts.clear();
            SharedConfig.setUnhandleCount(0);
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.contactsDidLoad);
        }
    }
}
