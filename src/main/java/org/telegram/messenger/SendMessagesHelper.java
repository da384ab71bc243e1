/*
 * Sends text messages for one account, with one instance per account index. Instead of inserting
 * the message locally, it refreshes the affected views by reloading from the server.
 */
package org.telegram.messenger;

import android.text.TextUtils;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.HashMap;

public class SendMessagesHelper {
    private static final HashMap<Integer, SendMessagesHelper> instances = new HashMap<>();
    private final int currentAccount;

    private SendMessagesHelper(int account) {
        currentAccount = account;
    }

    public static synchronized SendMessagesHelper getInstance(int account) {
        SendMessagesHelper helper = instances.get(account);
        if (helper == null) {
            helper = new SendMessagesHelper(account);
            instances.put(account, helper);
        }
        return helper;
    }

    /**
     * Sends a text to a user (peer > 0) or a chat (peer < 0, minus its id), then reloads that
     * dialog's messages and the dialogs. The server takes plain text only, so replies, web pages,
     * entities, parameters, markup, silent sending and scheduling are not supported.
     */
    public void sendMessage(String message, long peer, Object replyToMsg, Object webPage, ArrayList<Object> entities,
                            boolean searchLinks, HashMap<String, String> params, Object replyMarkup, Object sendAnimationData,
                            boolean notify, int scheduleDate) {
        // Null or empty text is dropped without a request.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
        req.message = message;
        // Example: peer 7 sends to user 7, and peer -3 sends to chat 3. The id is cut to int.
        if (peer > 0) {
            req.user_id = (int) peer;
        } else {
            req.chat_id = (int) -peer;
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            // On error only a log line is written; nothing is reloaded and the caller is not told.
            if (error != null) {
                FileLog.e("sendMessage: " + error.text);
                return;
            }
            MessagesController messagesController = MessagesController.getInstance(currentAccount);
            // Both loads post their own notifications, messagesDidLoad and dialogsNeedReload, when
            // their replies arrive.
            messagesController.loadMessages(peer);
            messagesController.loadDialogs();
        });
    }
}
