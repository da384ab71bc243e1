/*
 * Receives MiPush SDK callbacks but acts only on registration results; every other override just
 * calls the base receiver. A successful register command yields the token that goes to PushHandler
 * under type 131, the same type PushHandler.init uses for this provider.
 */
package org.telegram.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.telegram.messenger.FileLog;

public class MiuiPushMessageReceiver extends PushMessageReceiver{
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage){
        String token = null;
        if(("register".equals(miPushCommandMessage.getCommand()))) {
            // Result code 0 counts as success; on any other code nothing is registered, and an
            // earlier token in SharedConfig stays.
            if (miPushCommandMessage.getResultCode() == 0L) {
                List<String> commands = miPushCommandMessage.getCommandArguments();
                if (commands != null && commands.size() > 0) {
                    // The token is the first command argument; with no arguments it stays null,
                    // and registerForPush returns without storing it.
                    token = commands.get(0);
                }
                FileLog.d("xiaomi : " + token);
                PushHandler.registerForPush(token, 131);
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage){
        super.onReceiveRegisterResult(context, miPushCommandMessage);
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
    }
}
