package org.telegram.messenger;

/** App-wide settings and counters shared by the screens. */
public class SharedConfig {
    /** Unread messages over all dialogs (badge of the first tab). */
    public static int unReadCount;
    /** Contact requests not handled yet (badge of the contacts tab). */
    public static int unHandleCount;
    /** The push token of this device, once the push service has handed one. */
    public static String pushString;
    public static int bubbleRadius = 10;

    public static void setUnhandleCount(int count) {
        unHandleCount = count;
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.tabBadgesChanged);
    }

    public static void setUnReadCount(int count) {
        unReadCount = count;
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.tabBadgesChanged);
    }
}
