/*
 * Null-tolerant helpers that turn a TLRPC.User into display text or a contact flag. A null user
 * gives an empty name or false instead of an exception.
 */
package org.telegram.messenger;

import android.text.TextUtils;

import org.telegram.tgnet.TLRPC;

public class UserObject {
    /** First and last name, else the username; "" for no user. */
    public static String getUserName(TLRPC.User user) {
        if (user == null) {
            return "";
        }
        // Missing parts become empty, and trim removes the joining space. A user with only a first
        // name gets just that name, with no trailing space.
        String name = ((user.first_name == null ? "" : user.first_name) + " " + (user.last_name == null ? "" : user.last_name)).trim();
        // The username is used only when both names are empty. With neither names nor a username,
        // the empty string is returned.
        return name.isEmpty() && user.username != null ? user.username : name;
    }

    /** The first name, else what getUserName gives. */
    public static String getFirstName(TLRPC.User user) {
        // An empty or null first name also falls through to getUserName.
        return user != null && !TextUtils.isEmpty(user.first_name) ? user.first_name : getUserName(user);
    }

    public static boolean isContact(TLRPC.User user) {
        return user != null && user.contact;
    }
}
