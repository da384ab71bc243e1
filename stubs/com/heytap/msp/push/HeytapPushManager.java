// Stand-in for the OPPO (HeyTap) push SDK's HeytapPushManager: "not supported" (a phone of another
// make) unless a test calls setSupportedForTest; then register after init hands the callback the
// test's registration id.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    /** Code passed to onRegister when registration can't happen. */
    private static final int CODE_NOT_SUPPORTED = -1;
    private static volatile boolean supported;
    private static volatile boolean initialized;
    private static volatile String testRegId;

    /** Test hook: makes HeyTap push supported (or not) and sets the id that register hands out. */
    public static void setSupportedForTest(boolean isSupported, String regId) {
        supported = isSupported;
        testRegId = regId;
        initialized = false;
    }

    public static boolean isSupportPush(Context context) {
        return supported;
    }

    public static void init(Context context, boolean debug) {
        initialized = supported;
    }

    /** Answers onRegister(0, id) when supported and initialized, else a non-zero code and no id. */
    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        // The real SDK answers through its push service some time later, but here onRegister runs
        // at once on the caller's thread.
        if (supported && initialized) {
            callback.onRegister(0, testRegId);
        } else {
            callback.onRegister(CODE_NOT_SUPPORTED, null);
        }
    }
}
