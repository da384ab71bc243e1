// Stand-in for the vivo push SDK's PushClient: "not supported" (a phone of another make) unless a
// test calls setSupportedForTest; then initialize and turnOnPush succeed and getRegId hands out the
// test's registration id.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.util.VivoPushException;

public class PushClient {
    /** State passed to onStateChanged when push can't be turned on. */
    private static final int STATE_NOT_SUPPORTED = 101;
    private static final PushClient instance = new PushClient();
    private static volatile boolean supported;
    private static volatile String testRegId;
    private volatile boolean initialized;
    private volatile boolean turnedOn;

    /** Test hook: makes vivo push supported (or not) and sets the id that turnOnPush obtains. */
    public static void setSupportedForTest(boolean isSupported, String regId) {
        supported = isSupported;
        testRegId = regId;
        instance.initialized = false;
        instance.turnedOn = false;
    }

    public static PushClient getInstance(Context context) {
        return instance;
    }

    public boolean isSupport() {
        return supported;
    }

    public void initialize() throws VivoPushException {
        if (!supported) {
            throw new VivoPushException("vivo push is not supported on this device");
        }
        initialized = true;
    }

    /** Answers state 0 when supported and initialized, else a non-zero state. */
    public void turnOnPush(IPushActionListener listener) {
        turnedOn = supported && initialized;
        // The real client reports the state later, after contacting vivo's push service, but here
        // the listener runs at once on the caller's thread.
        listener.onStateChanged(turnedOn ? 0 : STATE_NOT_SUPPORTED);
    }

    /** The registration id, or null until push is turned on. */
    public String getRegId() {
        return turnedOn ? testRegId : null;
    }
}
