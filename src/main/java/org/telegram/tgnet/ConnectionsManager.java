/*
 * One ConnectionsManager exists per account, and each keeps only the user id sent with its
 * requests; the server address, the worker pool and the token counter are shared by all accounts.
 * sendRequest takes a snapshot of the user id, numbers the request and hands the work to the pool.
 * There, post writes the request as JSON tagged with its class, sends it, and parses the reply
 * with a parser config that accepts only this package's types. The delegate then gets exactly one
 * of reply or error, on that worker thread.
 */
package org.telegram.tgnet;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.MessagesController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Talks to the chat server: each request is one HTTP POST of the request's JSON (fastjson, tagged
 * with its TLRPC class) to the server address, sent on a background thread. The reply, or a
 * TL_error when the server answers one or can't be reached, goes to the delegate on that thread.
 */
public class ConnectionsManager {

    public static final int RequestFlagFailOnServerErrors = 2;
    /**
     * Bit flag, combined with others by OR: lets sendRequest go out while the user id is 0.
     */
    public static final int RequestFlagWithoutLogin = 8;

    private static final String DEFAULT_SERVER_ADDRESS = "http://127.0.0.1:8080";
    /**
     * Read and written only inside the synchronized getInstance.
     */
    private static final HashMap<Integer, ConnectionsManager> instances = new HashMap<>();
    /**
     * Cached pool: each request takes an idle or new thread, so a slow request doesn't hold up the
     * others. Daemon threads don't keep the process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "tgnet");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Shared by every account, so tokens are unique across accounts. The first token is 1.
     */
    private static final AtomicInteger lastRequestToken = new AtomicInteger();
    /**
     * Volatile so a value set on one thread is seen by the worker threads. It is null until set in
     * this process, and then the saved preference is used.
     */
    private static volatile String serverAddress;

    /** Only classes of this package may be named by a reply's type tag. */
    private static final ParserConfig parserConfig = new ParserConfig();

    static {
        // Matches by prefix, so classes in this package and the nested TLRPC classes are accepted.
        parserConfig.addAccept("org.telegram.tgnet.");
    }

    private final int currentAccount;
    /**
     * Volatile: written by callers and read by sendRequest on any thread.
     */
    private volatile int userId;

    public static synchronized ConnectionsManager getInstance(int num) {
        ConnectionsManager instance = instances.get(num);
        if (instance == null) {
            instance = new ConnectionsManager(num);
            instances.put(num, instance);
        }
        return instance;
    }

    private ConnectionsManager(int account) {
        currentAccount = account;
    }

    /** The server's base URL, e.g. "http://127.0.0.1:8080": the last one set, else the saved one. */
    public static String getServerAddress() {
        String address = serverAddress;
        // Without an application context the preferences can't be read, so the default is used.
        if (address == null && ApplicationLoader.applicationContext != null) {
            address = preferences().getString("server_address", null);
        }
        // Lookup order is: the address set in this process, then the saved one, then the built-in
        // default.
        return address != null ? address : DEFAULT_SERVER_ADDRESS;
    }

    public static void setServerAddress(String url) {
        // Set in memory first, so requests use it even before the disk write finishes or when no
        // context exists.
        serverAddress = url;
        if (ApplicationLoader.applicationContext != null) {
            preferences().edit().putString("server_address", url).apply();
        }
    }

    private static SharedPreferences preferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE);
    }

    /** Every later request acts as this user; 0 means none. */
    public void setUserId(int id) {
        userId = id;
    }

    public void cleanup(boolean resetKeys) {
        // After this, requests without RequestFlagWithoutLogin fail with 401 until setUserId is
        // called again.
        userId = 0;
    }

    /** Fetches the server's config and takes its link prefix. */
    public void updateDcSettings() {
        // Sent without login, so the prefix can be fetched before sign-in. Any other reply or an
        // error leaves linkPrefix unchanged. The write happens on the worker thread.
        sendRequest(new TLRPC.TL_help_getConfig(), (response, error) -> {
            if (response instanceof TLRPC.TL_config) {
                MessagesController.getInstance(currentAccount).linkPrefix = ((TLRPC.TL_config) response).me_url_prefix;
            }
        }, RequestFlagWithoutLogin);
    }

    public int sendRequest(TLObject object, RequestDelegate onComplete) {
        return sendRequest(object, onComplete, 0);
    }

    /** Returns the request's token. Without RequestFlagWithoutLogin a request needs a user id. */
    public int sendRequest(TLObject object, RequestDelegate onComplete, int flags) {
        // Taken before queuing, so the token is returned at once while the request is still
        // pending.
        int token = lastRequestToken.incrementAndGet();
        // Captured now: a later setUserId or cleanup doesn't change the user this queued request
        // acts as.
        int uid = userId;
        executor.execute(() -> {
            TLObject response = null;
            TLRPC.TL_error error = null;
            // Fails without touching the network. Example: userId 0 and flags 0 give the delegate
            // code 401 with AUTH_KEY_UNREGISTERED.
            if (uid == 0 && (flags & RequestFlagWithoutLogin) == 0) {
                error = newError(401, "AUTH_KEY_UNREGISTERED");
            } else {
                try {
                    response = post(object, uid);
                } catch (Exception e) {
                    FileLog.e(e);
                    // IOException covers connect failures, timeouts and HTTP error statuses. Other
                    // exceptions, such as a parse failure or the empty-reply check, become
                    // BAD_RESPONSE. Code -1 marks errors made here instead of by the server.
                    error = newError(-1, e instanceof IOException ? "NETWORK_ERROR" : "BAD_RESPONSE");
                }
                // A server-sent TL_error arrives as a parsed reply. It is moved to the error
                // argument, so the delegate sees exactly one non-null value.
                if (response instanceof TLRPC.TL_error) {
                    error = (TLRPC.TL_error) response;
                    response = null;
                }
            }
            // With a null delegate the request still runs, and its result is dropped.
            if (onComplete != null) {
                onComplete.run(response, error);
            }
        });
        return token;
    }

    private static TLObject post(TLObject object, int uid) throws IOException {
        // A new connection per request, to the address current when the worker runs.
        HttpURLConnection conn = (HttpURLConnection) new URL(getServerAddress()).openConnection();
        try {
            // Timeouts in milliseconds: 10 s to connect and 30 s per read. Hitting either throws
            // SocketTimeoutException, an IOException, which is reported as NETWORK_ERROR.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Omitted while no user is set, which only login-free requests reach.
            if (uid != 0) {
                conn.setRequestProperty("X-User-Id", String.valueOf(uid));
            }
            try (OutputStream out = conn.getOutputStream()) {
                // WriteClassName adds fastjson's type tag with the concrete class, so the receiver
                // can tell which request this is.
                out.write(JSON.toJSONString(object, SerializerFeature.WriteClassName).getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // HttpURLConnection throws an IOException here for 4xx and 5xx statuses, so an HTTP
            // failure becomes NETWORK_ERROR.
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            // The reply's type tag picks the TLObject subclass. A tag outside the accepted prefix
            // makes parsing throw, which is reported as BAD_RESPONSE.
            TLObject reply = JSON.parseObject(body.toString("UTF-8"), TLObject.class, parserConfig);
            if (reply == null) {
                // An empty or "null" body parses to null. Throwing here gives BAD_RESPONSE instead
                // of calling the delegate with two nulls.
                throw new IllegalStateException("empty reply");
            }
            return reply;
        } finally {
            // Runs on success and on every exception.
            conn.disconnect();
        }
    }

    /**
     * Builds the errors made here; the server's own errors arrive already parsed.
     */
    private static TLRPC.TL_error newError(int code, String text) {
        TLRPC.TL_error error = new TLRPC.TL_error();
        error.code = code;
        error.text = text;
        return error;
    }
}
