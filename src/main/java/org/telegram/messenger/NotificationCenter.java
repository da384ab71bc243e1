/*
 * A per-account event bus: observers register per notification id, and postNotificationName calls
 * them on the main thread with the account index and the args. Index -1 serves events that belong
 * to no account. The observer map is guarded by the instance lock, so registration can happen from
 * any thread, but observers are called outside that lock.
 */
package org.telegram.messenger;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

/** Delivers notification ids to the observers registered for them, on the UI thread. */
public class NotificationCenter {
    public static final int paymentFinished = 1;
    public static final int mainUserInfoChanged = 2;
    public static final int dialogsNeedReload = 3;
    public static final int messagesDidLoad = 4;
    public static final int contactsDidLoad = 5;
    public static final int tabBadgesChanged = 6;

    /**
     * Keyed by account index, with -1 for the global center.
     */
    private static final HashMap<Integer, NotificationCenter> instances = new HashMap<>();
    private final HashMap<Integer, ArrayList<NotificationCenterDelegate>> observers = new HashMap<>();
    private final int currentAccount;

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, int account, Object... args);
    }

    private NotificationCenter(int account) {
        currentAccount = account;
    }

    public static synchronized NotificationCenter getInstance(int account) {
        NotificationCenter center = instances.get(account);
        if (center == null) {
            center = new NotificationCenter(account);
            instances.put(account, center);
        }
        return center;
    }

    /** The center for events of no account; its observers get account -1. */
    public static NotificationCenter getGlobalInstance() {
        return getInstance(-1);
    }

    public synchronized void addObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(id, list);
        }
        // An observer is listed once per id; adding it again does nothing.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    /** At once when called on the UI thread, else posted to it. */
    public void postNotificationName(int id, Object... args) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-posts the same call to the UI thread and returns, so delivery happens later.
            AndroidUtilities.runOnUIThread(() -> postNotificationName(id, args));
            return;
        }
        ArrayList<NotificationCenterDelegate> copy;
        synchronized (this) {
            ArrayList<NotificationCenterDelegate> list = observers.get(id);
            if (list == null || list.isEmpty()) {
                return;
            }
            // Observers are called from a copy, so one may add or remove observers while it is
            // being notified.
            copy = new ArrayList<>(list);
        }
        for (NotificationCenterDelegate observer : copy) {
            // Checked again so that an observer removed by an earlier one during this dispatch is
            // not called.
            if (isObserving(observer, id)) {
                observer.didReceivedNotification(id, currentAccount, args);
            }
        }
    }

    private synchronized boolean isObserving(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        return list != null && list.contains(observer);
    }
}
