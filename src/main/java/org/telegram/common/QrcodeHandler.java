/*
 * Acts on the text read from a QR code by opening a user's profile or loading a chat. The text is
 * parsed as a URI and its user_id and chat_id query parameters are read as positive ints. A user
 * id wins over a chat id: contacts open at once, other users are first fetched from the server and
 * cached, then shown. The code in this file does not open a screen for a chat id; it only asks
 * MessagesController to load the chat.
 */
package org.telegram.common;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import chat.zhifeiji.R;

import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ProfileActivity;

public class QrcodeHandler {

    /**
     * Returns quietly when the content carries neither id, when both parse to 0, or when the user
     * id is the signed-in account's own id. Only opaque URIs get a toast; text with no scheme at
     * all is not opaque, so it passes the check and simply finds no parameters.
     */
    public static void handle(BaseFragment fragment, String content) {
        Uri uri = Uri.parse(content);
        if (uri.isOpaque()) {
            ToastUtils.showShort(LocaleController.getString("InvalidLink", R.string.InvalidLink));
            return;
        }
        String userId = uri.getQueryParameter("user_id");
        int id = 0;
        // The digits-only regex rejects signs and spaces, so for "?user_id=42" id becomes 42,
        // while "-5" leaves it at 0. More digits than an int can hold make parseInt throw; that is
        // logged and id stays 0.
        if (!TextUtils.isEmpty(userId) && userId.matches("\\d+")) {
            try {
                id = Integer.parseInt(userId);
            } catch (Throwable e) {
                FileLog.e(e);
            }
        }

        String chatId = uri.getQueryParameter("chat_id");
        int chatIdInt = 0;
        if (!TextUtils.isEmpty(chatId) && chatId.matches("\\d+")) {
            try {
                chatIdInt = Integer.parseInt(chatId);
            } catch (Throwable e) {
                FileLog.e(e);
            }
        }

        // Because the user branch is tested first, a URI carrying both user_id and chat_id ignores
        // the chat.
        if (id > 0) {
            if (id == UserConfig.getInstance(UserConfig.selectedAccount).clientUserId) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("user_id", id);
            // Contacts are opened straight away from the locally held user; anyone else goes
            // through a server lookup first.
            if (UserObject.isContact(MessagesController.getInstance(UserConfig.selectedAccount).getUser(id))) {
                fragment.presentFragment(new ProfileActivity(bundle));
            } else {
                TLRPC.TL_users_getUsers req = new TLRPC.TL_users_getUsers();
                TLRPC.TL_inputUser inputUser = new TLRPC.TL_inputUser();
                inputUser.user_id = id;
                req.id.add(inputUser);
                // The delegate runs off the UI thread. A server error or an empty result vector
                // does nothing, with no message to the user.
                fragment.getConnectionsManager().sendRequest(req, new RequestDelegate() {
                    @Override
                    public void run(final TLObject response, final TLRPC.TL_error error) {
                        if (error == null) {
                            final TLRPC.Vector vector = (TLRPC.Vector) response;
                            if (!vector.objects.isEmpty()) {
                                AndroidUtilities.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The fetched user is stored in MessagesController before
                                        // the profile is opened, in the same UI-thread task.
                                        MessagesController.getInstance(UserConfig.selectedAccount).putUser((TLRPC.User) vector.objects.get(0), false);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("user_id", inputUser.user_id);
                                        fragment.presentFragment(new ProfileActivity(bundle));
                                    }
                                });
                            }
                        }
                    }
                });
            }
        } else if (chatIdInt > 0) {
            // Only the chat load is triggered here; the 2000 and true arguments are passed through
            // as they stand.
            MessagesController.getInstance(UserConfig.selectedAccount).loadFullChat(chatIdInt, 2000, true);
        }
    }

}
