// Stand-in for the OPPO (HeyTap) push SDK's CompatibleDataMessageCallbackService (older ColorOS
// message service): no push service binds to it here.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CompatibleDataMessageCallbackService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
