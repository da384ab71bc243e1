/*
 * Per-account in-memory cache of users, chats and dialogs that sits in front of MessagesStorage
 * and the server. Request callbacks write the reply's users to disk first, then post a UI-thread
 * task that updates memory and notifies observers. Dialog ids encode the peer by their sign.
 * Mark-as-read and sending both feed back into loadDialogs, which recomputes the unread badge.
 */
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.telegram.push.PushHandler;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/** An account's users, chats and dialogs in memory, loaded from the server. */
public class MessagesController {
    private static final HashMap<Integer, MessagesController> instances = new HashMap<>();

    private final int currentAccount;
    /**
     * Keyed by id; concurrent maps, read and written without the class's own lock.
     */
    private final ConcurrentHashMap<Integer, TLRPC.User> users = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, TLRPC.Chat> chats = new ConcurrentHashMap<>();
    /** Newest first; changed on the UI thread only. */
    public ArrayList<TLRPC.TL_dialog> dialogs = new ArrayList<>();
    /** Host of the share links; the server's config replaces it (ConnectionsManager.updateDcSettings). */
    public String linkPrefix = "share.example";

    private MessagesController(int account) {
        currentAccount = account;
    }

    public static synchronized MessagesController getInstance(int account) {
        MessagesController controller = instances.get(account);
        if (controller == null) {
            controller = new MessagesController(account);
            instances.put(account, controller);
        }
        return controller;
    }

    public static SharedPreferences getGlobalNotificationsSettings() {
        return ApplicationLoader.applicationContext.getSharedPreferences("Notifications", Context.MODE_PRIVATE);
    }

    /** From memory, else from MessagesStorage; null when unknown. */
    public TLRPC.User getUser(int id) {
        TLRPC.User user = users.get(id);
        if (user == null) {
            // A user found on disk is kept in memory, so the next lookup skips the database. A
            // miss is not remembered and goes to the database each time.
            user = MessagesStorage.getInstance(currentAccount).getUser(id);
            if (user != null) {
                users.put(id, user);
            }
        }
        return user;
    }

    /** Keeps the user; one not from the cache is also stored, and replaces the logged-in user's copy. */
    public void putUser(TLRPC.User user, boolean fromCache) {
        if (user == null) {
            return;
        }
        users.put(user.id, user);
        // fromCache true means the caller already has the user stored, so only memory is updated.
        if (!fromCache) {
            ArrayList<TLRPC.User> list = new ArrayList<>();
            list.add(user);
            MessagesStorage.getInstance(currentAccount).putUsersAndChats(list, null, false, true);
            UserConfig userConfig = UserConfig.getInstance(currentAccount);
            // Keeps UserConfig's copy of the logged-in user in step with fresh server data.
            if (user.id == userConfig.clientUserId) {
                userConfig.setCurrentUser(user);
                userConfig.saveConfig(false);
            }
        }
    }

    public TLRPC.Chat getChat(int id) {
        return chats.get(id);
    }

    public void putChat(TLRPC.Chat chat, boolean fromCache) {
        if (chat != null) {
            chats.put(chat.id, chat);
        }
    }

    /**
     * Memory only: callers have already written these users to MessagesStorage. chats may be null.
     */
    private void putUsersAndChats(ArrayList<TLRPC.User> users, ArrayList<TLRPC.Chat> chats) {
        for (TLRPC.User user : users) {
            putUser(user, true);
        }
        if (chats != null) {
            for (TLRPC.Chat chat : chats) {
                putChat(chat, true);
            }
        }
    }

    /** Loads the dialogs, then sets the unread total and posts dialogsNeedReload. */
    public void loadDialogs() {
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_messages_getDialogs(), (response, error) -> {
            if (!(response instanceof TLRPC.TL_messages_dialogs)) {
                FileLog.e("loadDialogs: " + (error != null ? error.text : response));
                return;
            }
            TLRPC.TL_messages_dialogs res = (TLRPC.TL_messages_dialogs) response;
            // Users are written to disk inside the callback, before the UI-thread task updates
            // memory.
            MessagesStorage.getInstance(currentAccount).putUsersAndChats(res.users, res.chats, true, true);
            AndroidUtilities.runOnUIThread(() -> {
                putUsersAndChats(res.users, res.chats);
                // Replaced as a whole, in server order, on the UI thread like every change to
                // dialogs.
                dialogs.clear();
                dialogs.addAll(res.dialogs);
                int unread = 0;
                // Example: unread counts 2, 0 and 5 give a total of 7 for
                // SharedConfig.setUnReadCount.
                for (TLRPC.TL_dialog dialog : dialogs) {
                    unread += dialog.unread_count;
                }
                SharedConfig.setUnReadCount(unread);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsNeedReload);
            });
        });
    }

    /** Loads the messages of a dialog (id > 0 a user, < 0 minus a chat id) and posts messagesDidLoad. */
    public void loadMessages(long dialogId) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        // Example: dialogId 42 sets user_id 42, and dialogId -15 sets chat_id 15. Ids are cut to
        // int.
        if (dialogId > 0) {
            req.user_id = (int) dialogId;
        } else {
            req.chat_id = (int) -dialogId;
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (!(response instanceof TLRPC.TL_messages_messages)) {
                FileLog.e("loadMessages: " + (error != null ? error.text : response));
                return;
            }
            TLRPC.TL_messages_messages res = (TLRPC.TL_messages_messages) response;
            MessagesStorage.getInstance(currentAccount).putUsersAndChats(res.users, null, true, true);
            AndroidUtilities.runOnUIThread(() -> {
                putUsersAndChats(res.users, null);
                // Observers receive the dialog id and the server's message list as args; the
                // messages are not kept here.
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messagesDidLoad, dialogId, res.messages);
            });
        });
    }

    public void markDialogAsRead(long dialogId) {
        TLRPC.TL_messages_readHistory req = new TLRPC.TL_messages_readHistory();
        if (dialogId > 0) {
            req.user_id = (int) dialogId;
        } else {
            req.chat_id = (int) -dialogId;
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            // After a successful read the dialogs are reloaded so the unread counts and the badge
            // update. On error nothing happens.
            if (error == null) {
                loadDialogs();
            }
        });
    }

    /** Loads a chat and its members; unless force, a chat already known is not loaded again. */
    public void loadFullChat(int chatId, int classGuid, boolean force) {
        // A chat counts as known once it is in the chats map, which loadDialogs also fills.
        if (!force && chats.containsKey(chatId)) {
            return;
        }
        TLRPC.TL_messages_getFullChat req = new TLRPC.TL_messages_getFullChat();
        req.chat_id = chatId;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            // Any other reply, errors included, is dropped without a log line.
            if (response instanceof TLRPC.TL_messages_chatFull) {
                TLRPC.TL_messages_chatFull res = (TLRPC.TL_messages_chatFull) response;
                MessagesStorage.getInstance(currentAccount).putUsersAndChats(res.users, null, true, true);
                AndroidUtilities.runOnUIThread(() -> {
                    putUsersAndChats(res.users, null);
                    // Chats live only in memory; putChat ignores fromCache.
                    putChat(res.chat, false);
                });
            }
        });
    }

    /** Housekeeping after login: there is no promotion on this server, so it just loads the dialogs. */
    public void checkPromoInfo(boolean reset) {
        loadDialogs();
    }

    public void registerForPush(String token) {
        // Uses the push type reported by PushHandler.
        registerForPush(token, PushHandler.getPushType());
    }

    /** Hands the device's push token of the given type to the server; an empty token is ignored. */
    public void registerForPush(String token, int type) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        TLRPC.TL_account_registerDevice req = new TLRPC.TL_account_registerDevice();
        req.token_type = type;
        req.token = token;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (error != null) {
                FileLog.e("registerDevice: " + error.text);
            }
        });
    }

    /** Takes this device's push token back from the server (at logout). */
    public void unregistedPush() {
        // There is nothing to withdraw when no token was saved in SharedConfig.
        if (TextUtils.isEmpty(SharedConfig.pushString)) {
            return;
        }
        TLRPC.TL_account_unregisterDevice req = new TLRPC.TL_account_unregisterDevice();
        req.token_type = PushHandler.getPushType();
        req.token = SharedConfig.pushString;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (error != null) {
                FileLog.e("unregisterDevice: " + error.text);
            }
        });
    }

    /** Forgets the users, chats and dialogs in memory (at login and logout). */
    public void cleanup() {
        // Clears memory only; the stored users are removed by MessagesStorage.cleanup.
        users.clear();
        chats.clear();
        dialogs.clear();
        SharedConfig.setUnReadCount(0);
    }
}
