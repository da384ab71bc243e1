/*
 * The callback given to ConnectionsManager.sendRequest. Because it runs off the main thread, any
 * view update made from it must first be posted to the main thread.
 */
package org.telegram.tgnet;

/**
 * Receives the reply to one request on the request's background thread. Exactly one of the two
 * arguments is non-null.
 */
public interface RequestDelegate {
    void run(TLObject response, TLRPC.TL_error error);
}
