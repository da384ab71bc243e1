/*
 * Keeps one UserConfig per account number. Each is loaded lazily from that account's own
 * SharedPreferences file on the first getInstance and then held for the life of the process. The
 * logged-in user is stored as fastjson text under "user", next to clientUserId. setCurrentUser
 * changes only memory, so saveConfig must follow to persist it. clearConfig wipes both memory and
 * the file. An account counts as logged in exactly while a current user is set.
 */
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import org.telegram.tgnet.TLRPC;

import java.util.HashMap;

/** The logged-in user of an account, kept in SharedPreferences "userconfig". */
public class UserConfig {
    public static int selectedAccount;
    /**
     * Read and written only inside the synchronized getInstance.
     */
    private static final HashMap<Integer, UserConfig> instances = new HashMap<>();

    private final int currentAccount;
    private TLRPC.User currentUser;
    public int clientUserId;
    /** Set at login so that the contacts are loaded once (see ContactsController.checkAppAccount). */
    public boolean syncContacts;

    private UserConfig(int account) {
        currentAccount = account;
    }

    /**
     * Synchronized so two threads can't each create and load an instance for the same account.
     */
    public static synchronized UserConfig getInstance(int account) {
        UserConfig config = instances.get(account);
        if (config == null) {
            config = new UserConfig(account);
            // Loaded before it goes into the map, so no other caller ever gets a config that isn't
            // loaded yet.
            config.loadConfig();
            instances.put(account, config);
        }
        return config;
    }

    private SharedPreferences getPreferences() {
        // Account 0 keeps the plain name, and account 2 would use "userconfig2", so every account
        // has its own file.
        String name = currentAccount == 0 ? "userconfig" : "userconfig" + currentAccount;
        return ApplicationLoader.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void loadConfig() {
        SharedPreferences preferences = getPreferences();
        clientUserId = preferences.getInt("clientUserId", 0);
        String user = preferences.getString("user", null);
        // If the "user" key is missing, currentUser stays null and the account counts as logged
        // out, even when a clientUserId was saved.
        currentUser = user == null ? null : JSON.parseObject(user, TLRPC.User.class);
    }

    /** Writes the user; at once when sync, else in the background. */
    public synchronized void saveConfig(boolean sync) {
        // Nothing reaches the preferences until commit or apply below.
        SharedPreferences.Editor editor = getPreferences().edit().putInt("clientUserId", clientUserId);
        if (currentUser != null) {
            editor.putString("user", JSON.toJSONString(currentUser));
        } else {
            // Removed rather than left behind, so a reload after logout yields no user.
            editor.remove("user");
        }
        if (sync) {
            // commit blocks until the data is written. apply updates the in-memory preferences at
            // once and writes to disk later.
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public synchronized void clearConfig() {
        currentUser = null;
        clientUserId = 0;
        // syncContacts is neither saved nor loaded, so a process restart also resets it to false.
        syncContacts = false;
        // clear drops every key in this account's file, including clientUserId and user.
        getPreferences().edit().clear().apply();
    }

    public synchronized TLRPC.User getCurrentUser() {
        return currentUser;
    }

    public synchronized void setCurrentUser(TLRPC.User user) {
        currentUser = user;
        // Keeps clientUserId in step with the user: a null user gives id 0.
        clientUserId = user != null ? user.id : 0;
    }

    /**
     * Not synchronized. It reads the public field directly, which other code may also write.
     */
    public int getClientUserId() {
        return clientUserId;
    }

    public synchronized boolean isClientActivated() {
        return currentUser != null;
    }

    /** 1 when account 0 is logged in, else 0. */
    public static int getActivatedAccountsCount() {
        // Only account 0 is checked, so the result is never more than 1.
        return getInstance(0).isClientActivated() ? 1 : 0;
    }
}
