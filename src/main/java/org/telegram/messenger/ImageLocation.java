/*
 * Wraps a server file location for a user's avatar; chats never yield one.
 */
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

/** Where an image lives on the server, for the image views to find its cached file. */
public class ImageLocation {
    public TLRPC.FileLocation location;

    /** The user's big or small photo, or null when the user has none. */
    public static ImageLocation getForUser(TLRPC.User user, boolean big) {
        if (user == null || user.photo == null) {
            return null;
        }
        // big picks photo_big, otherwise photo_small. A user who has a photo but lacks that size
        // still gets null.
        TLRPC.FileLocation location = big ? user.photo.photo_big : user.photo.photo_small;
        if (location == null) {
            return null;
        }
        ImageLocation imageLocation = new ImageLocation();
        imageLocation.location = location;
        return imageLocation;
    }

    /** Chats carry no photo, so there is never a location. */
    public static ImageLocation getForChat(TLRPC.Chat chat, boolean big) {
        return null;
    }
}
