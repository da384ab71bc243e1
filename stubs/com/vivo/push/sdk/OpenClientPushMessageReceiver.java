// Stand-in for the vivo push SDK's OpenClientPushMessageReceiver: the receiver base whose subclass
// gets the registration id; no push service delivers anything here.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    /**
     * Empty here, whereas the real receiver dispatches incoming push intents.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public abstract void onReceiveRegId(Context context, String regId);
}
