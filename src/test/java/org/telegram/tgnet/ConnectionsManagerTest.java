/*
 * Exercises ConnectionsManager.sendRequest against a ChatServer started on a free port for each
 * test. setUp points the manager at that server and clears its state with cleanup(false), and
 * tearDown repeats the cleanup before stopping the server, so neither a user id nor a pending
 * request carries over into the next test. send wraps the delegate in a latch and a Reply holder,
 * waits for it, and checks that it ran off the test thread. signIn builds on send for a request
 * made with no user set.
 */
package org.telegram.tgnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import chatserver.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.common.utils.DigestUtils;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsManagerTest {

    private ChatServer server;
    /**
     * Account slot 0 is one shared instance across all tests, which is why cleanup runs both
     * before and after each test.
     */
    private final ConnectionsManager connections = ConnectionsManager.getInstance(0);

    /** What the delegate got, and on which thread. */
    private static class Reply {
        TLObject response;
        TLRPC.TL_error error;
        Thread thread;
    }

    @Before
    public void setUp() {
        server = ChatServer.start(0);
        ConnectionsManager.setServerAddress(server.url());
        connections.cleanup(false);
    }

    @After
    public void tearDown() {
        connections.cleanup(false);
        server.stop();
    }

    /**
     * Fails the test if the delegate doesn't run within 10 seconds or runs on the calling thread.
     * The latch's countDown/await pair also makes the Reply fields, written on the delegate's
     * thread, visible here once await returns true.
     */
    private Reply send(TLObject request, int flags) throws InterruptedException {
        Reply reply = new Reply();
        CountDownLatch latch = new CountDownLatch(1);
        connections.sendRequest(request, (response, error) -> {
            reply.response = response;
            reply.error = error;
            reply.thread = Thread.currentThread();
            latch.countDown();
        }, flags);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), reply.thread);
        return reply;
    }

    private Reply signIn(String hilamgId, String password) throws InterruptedException {
        TLRPC.TL_hilamg_signIn req = new TLRPC.TL_hilamg_signIn();
        req.hilamgId = hilamgId;
        // The password is sent as the MD5 digest of its platform-default bytes, never as plain
        // text. The two request flags are combined bitwise into one int.
        req.passwd = DigestUtils.md5sum(password.getBytes());
        return send(req, ConnectionsManager.RequestFlagFailOnServerErrors | ConnectionsManager.RequestFlagWithoutLogin);
    }

    @Test
    public void errorsReachTheDelegate() throws Exception {
        // no user set: refused before sending
        Reply local = send(new TLRPC.TL_contacts_getContacts(), 0);
        assertNull(local.response);
        assertEquals(401, local.error.code);
        assertEquals("AUTH_KEY_UNREGISTERED", local.error.text);

        // with a user set the same request succeeds
        connections.setUserId(server.addAccount("bobby01", "secret123", "Bob", null));
        Reply ok = send(new TLRPC.TL_contacts_getContacts(), 0);
        assertNull(ok.error);
        assertNotNull(((TLRPC.TL_contacts_contacts) ok.response).users);
    }

    @Test
    public void unreachableServerIsAnError() throws Exception {
        // Binding to port 0 makes the OS pick a free port. Closing the socket at once leaves a
        // port with nothing listening, so the sign-in cannot connect and the delegate must see
        // code -1 with NETWORK_ERROR.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ConnectionsManager.setServerAddress("http://127.0.0.1:" + port);
        Reply reply = signIn("alice01", "secret123");
        assertNull(reply.response);
        assertEquals(-1, reply.error.code);
        assertEquals("NETWORK_ERROR", reply.error.text);
    }
}
