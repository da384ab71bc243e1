/*
 * Receives the registration id from the vivo push base receiver and passes it to
 * PushHandler.registerForPush as type 132, matching init's type for this provider.
 */
package org.telegram.push;

import android.content.Context;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import org.telegram.messenger.FileLog;

public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onReceiveRegId(Context context, String regId) {
        FileLog.d("vivo : " + regId);
        PushHandler.registerForPush(regId, 132);
    }
}
