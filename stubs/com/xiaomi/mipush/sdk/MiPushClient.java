// Stand-in for the Xiaomi push SDK's MiPushClient: "not supported" (a phone of another make) unless
// a test calls setSupportedForTest; then registerPush hands out the test's registration id.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static volatile boolean supported;
    private static volatile String testRegId;
    private static volatile String regId;

    /** Test hook: makes MiPush supported (or not) and sets the id that registerPush will obtain. */
    public static void setSupportedForTest(boolean isSupported, String registrationId) {
        supported = isSupported;
        testRegId = registrationId;
        regId = null;
    }

    public static boolean shouldUseMIUIPush(Context context) {
        return supported;
    }

    public static void registerPush(Context context, String appId, String appKey) {
        // The real client registers with the push service some time later and reports the result
        // through a receiver, but here the id is set at once with no callback.
        if (supported) {
            regId = testRegId;
        }
    }

    /** The registration id, or null before a successful registerPush. */
    public static String getRegId(Context context) {
        return regId;
    }
}
