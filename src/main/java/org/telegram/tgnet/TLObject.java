package org.telegram.tgnet;

/**
 * Base of every request and reply that goes over the wire. ConnectionsManager writes its public
 * fields as JSON, tagged with the concrete TLRPC class.
 */
public class TLObject {
}
