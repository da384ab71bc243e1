/*
 * Persists each account's users to its own SQLite file, one JSON row per user keyed by id, and
 * reads them back for MessagesController.getUser. Instances are cached per account index. Reads
 * and writes are synchronized on the instance, and the schema is created at version 1.
 */
package org.telegram.messenger;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;

import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/** An account's users on disk: SQLite table users(uid, data) with each user as JSON. */
public class MessagesStorage {
    private static final HashMap<Integer, MessagesStorage> instances = new HashMap<>();
    private final SQLiteOpenHelper helper;

    private MessagesStorage(int account) {
        // Example: account 0 uses cache4.db and account 2 uses cache4_2.db, both in the app's
        // files folder.
        File file = new File(ApplicationLoader.applicationContext.getFilesDir(), account == 0 ? "cache4.db" : "cache4_" + account + ".db");
        // Given an absolute path, the helper opens that file rather than a name in the databases
        // folder.
        helper = new SQLiteOpenHelper(ApplicationLoader.applicationContext, file.getAbsolutePath(), null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE users(uid INTEGER PRIMARY KEY, data TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized MessagesStorage getInstance(int account) {
        MessagesStorage storage = instances.get(account);
        if (storage == null) {
            storage = new MessagesStorage(account);
            instances.put(account, storage);
        }
        return storage;
    }

    /**
     * Stores the users, replacing older copies. Chats are kept in memory only
     * (MessagesController), and the write is synchronous, so chats and useQueue are not used.
     */
    public synchronized void putUsersAndChats(ArrayList<TLRPC.User> users, ArrayList<TLRPC.Chat> chats, boolean withTransaction, boolean useQueue) {
        // Returns before opening the database when there is nothing to write.
        if (users == null || users.isEmpty()) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (withTransaction) {
            db.beginTransaction();
        }
        try {
            for (TLRPC.User user : users) {
                if (user != null) {
                    // REPLACE on the uid primary key overwrites any older row for the same user.
                    db.execSQL("REPLACE INTO users(uid, data) VALUES(?, ?)", new Object[]{user.id, JSON.toJSONString(user)});
                }
            }
            // If serialising or writing throws, the transaction ends without success and every row
            // of the batch is rolled back.
            if (withTransaction) {
                db.setTransactionSuccessful();
            }
        } finally {
            if (withTransaction) {
                db.endTransaction();
            }
        }
    }

    /** The stored user, or null. */
    public synchronized TLRPC.User getUser(int id) {
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT data FROM users WHERE uid = ?", new String[]{String.valueOf(id)})) {
            // Only the first row is read; uid is the primary key, so there is at most one.
            return cursor.moveToFirst() ? JSON.parseObject(cursor.getString(0), TLRPC.User.class) : null;
        }
    }

    public void updateUserInfo(TLRPC.UserFull info, boolean withTransaction) {
        if (info != null && info.user != null) {
            ArrayList<TLRPC.User> users = new ArrayList<>();
            users.add(info.user);
            // Written through the same path, so it replaces the stored copy of that user.
            putUsersAndChats(users, null, withTransaction, false);
        }
    }

    /** Forgets every stored user (at login and logout). */
    public synchronized void cleanup(boolean isLogin) {
        // Login and logout clear the table the same way.
        helper.getWritableDatabase().execSQL("DELETE FROM users");
    }
}
