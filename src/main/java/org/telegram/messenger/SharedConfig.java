/*
 * Holds app-wide counters and settings in static fields. The two badge counts change only through
 * their setters, which post tabBadgesChanged on the global NotificationCenter so the tabs redraw.
 * Updates to unHandleCount are ordered by a sequence: a caller takes nextUnhandleSequence before
 * asking, then passes it back. A slower, older answer then can't overwrite a newer count.
 */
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
    /** Orders the settings of unHandleCount: a count asked for before the latest setting is stale. */
    private static int unHandleSequence;
    /**
     * The sequence of the count shown now. It starts at 0, so the first value from
     * nextUnhandleSequence, which is 1 or more, is always accepted.
     */
    private static int unHandleSetAt;

    public static int nextUnhandleSequence() {
        // Pre-increment, so each call returns a value larger than any returned before.
        return ++unHandleSequence;
    }

    public static void setUnhandleCount(int count) {
        // Takes a fresh sequence, so a direct set wins over every answer that was asked for
        // earlier.
        setUnhandleCount(count, nextUnhandleSequence());
    }

    /** Sets the count asked for at askedAt (a nextUnhandleSequence), unless a later one is already set. */
    public static void setUnhandleCount(int count, int askedAt) {
        // An equal askedAt passes. Example: request A takes 3 and B takes 4. B's answer sets
        // unHandleSetAt to 4, so A's later answer with 3 is dropped.
        if (askedAt < unHandleSetAt) {
            return;
        }
        unHandleSetAt = askedAt;
        unHandleCount = count;
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.tabBadgesChanged);
    }

    public static void setUnReadCount(int count) {
        unReadCount = count;
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.tabBadgesChanged);
    }
}
