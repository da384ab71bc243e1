/*
 * Picks one device push provider at startup, obtains its registration token and passes it to the
 * selected account. It also turns push-opened intents into LaunchActivity starts for a user or
 * chat. init records the chosen provider in a static type that getPushType exposes, and every
 * token path, including the two receiver classes, ends in registerForPush. handleIntent reads type
 * and chat_id from the intent shape a provider used and hands the numbers to parseIntent.
 */
package org.telegram.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Map;
import java.util.Set;

import org.telegram.messenger.BuildVars;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LaunchActivity;

public class PushHandler {
    /**
     * Stays 2 until init picks a provider; 131 marks MiPushClient, 132 vivo PushClient and 133
     * HeytapPushManager.
     */
    private static int pushType = 2;
    /**
     * Only the first supported provider is used, checked in the order MiPushClient, PushClient,
     * HeytapPushManager. If none is supported, only a log line is written and pushType stays 2.
     */
    public static void init(Context context) {
        if (MiPushClient.shouldUseMIUIPush(context)) {
            pushType = 131;
            MiPushClient.registerPush(context, "YOUR_XIAOMI_APP_ID","YOUR_XIAOMI_APP_KEY");
            // The id is read right after registerPush; if it is null or empty, registerForPush
            // ignores it, and MiuiPushMessageReceiver.onCommandResult can register it later.
            String token = MiPushClient.getRegId(context);
            FileLog.d("xiaomi : " + token);
            registerForPush(token,pushType);
        } else if (PushClient.getInstance(context).isSupport()) {
            pushType = 132;
            // A failed initialize is only logged; turnOnPush still runs afterwards.
            try {
                PushClient.getInstance(context).initialize();
            } catch (VivoPushException e) {
                FileLog.e(e);
            }
            PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    FileLog.e("vivo onStateChanged : " + state);
                    // Only state 0 reads and registers the id; any other state is just logged
                    // above.
                    switch (state){
                        case 0:{
                            String token = PushClient.getInstance(context).getRegId();
                            FileLog.d("vivo : " + token);
                            registerForPush(token,132);
                            break;
                        }
                    }
                }
            });
        } else if (HeytapPushManager.isSupportPush(context)) {
            pushType = 133;
            HeytapPushManager.init(context, true);
            HeytapPushManager.register(context, "YOUR_OPPO_APP_KEY","YOUR_OPPO_APP_SECRET", new CallBackResultServiceAdapter() {
                @Override
                public void onRegister(int code, String registerId) {
                    FileLog.d("oppo : " + registerId);
                    // Passes the current pushType field, which is 133 after this branch, rather
                    // than a literal.
                    registerForPush(registerId,pushType);
                }
            });
        } else {
            if (BuildVars.LOGS_ENABLED) {
                FileLog.d("no available push device");
            }
        }
    }

    public  static int getPushType(){
        return pushType;
    }

    /**
     * Empty or null tokens are dropped before anything is stored, so an earlier token survives.
     */
    public static void registerForPush(String token,int type) {
        if (TextUtils.isEmpty(token)){
            return;
        }
        // Stored even with no signed-in account; the server is told only when at least one account
        // is activated, and then only for the selected account.
        SharedConfig.pushString = token;
        if (UserConfig.getActivatedAccountsCount() > 0) {
            MessagesController.getInstance(UserConfig.selectedAccount).registerForPush(token,type);
        }
    }

    /**
     * Checks three sources in order: plain extras, the data URI's query, then a MiPushMessage
     * under key_message. Only the first source present is tried, and nothing happens unless both
     * type and chat_id are digit strings that fit in an int.
     */
    public static void handleIntent(Activity activity, Intent intent){
        if (intent.hasExtra("type") && intent.hasExtra("chat_id")) {
            String type;
            String chatId;
            int iType;
            int iChatId;
            type = intent.getStringExtra("type");
            FileLog.d("meizu/oppo/vivo push type : " + type);
            // Digits only, so negatives are rejected. Over 2147483647, for example "3000000000",
            // passes the pattern, but parseInt's NumberFormatException is logged and nothing opens.
            try {
                if (!TextUtils.isEmpty(type) && type.matches("\\d+")){
                    iType = Integer.parseInt(type);
                    chatId = intent.getStringExtra("chat_id");
                    if (!TextUtils.isEmpty(chatId) && chatId.matches("\\d+")){
                        iChatId = Integer.parseInt(chatId);
                        FileLog.d("meizu/oppo/vivo push chat_id : " + iChatId);
                        parseIntent(activity,iType,iChatId);
                    }
                }
            } catch (NumberFormatException e) {
                FileLog.e(e);
            }
        } else if (intent.getData() != null) {
            Set<String> keys = intent.getData().getQueryParameterNames();
            FileLog.d("huawei : " + keys);
            if (keys.contains("type") && keys.contains("chat_id")) {
                String type = intent.getData().getQueryParameter("type");
                try {
                    if (!TextUtils.isEmpty(type) && type.matches("\\d+")){
                        int iType = Integer.parseInt(type);
                        String chatId = intent.getData().getQueryParameter("chat_id");
                        if (!TextUtils.isEmpty(chatId) && chatId.matches("\\d+")){
                            int iChatId = Integer.parseInt(chatId);
                            parseIntent(activity,iType,iChatId);
                        }
                    }
                } catch (NumberFormatException e) {
                    FileLog.e(e);
                }
            }
        } else if (intent.hasExtra("key_message")) {
            // getExtras() is non-null here, because hasExtra just found key_message.
            Object obj = intent.getExtras().get("key_message");
            FileLog.d("xiaomi : " + obj);
            // Any other object stored under key_message is ignored.
            if (obj instanceof MiPushMessage) {
                MiPushMessage message = (MiPushMessage) obj;
                Map<String, String> extra = message.getExtra();
                if (extra != null && !extra.isEmpty() && extra.containsKey("type") && extra.containsKey("chat_id")) {
                    String type;
                    String chatId;
                    int iType;
                    int iChatId;
                    type = extra.get("type");
                    chatId = extra.get("chat_id");
                    FileLog.d(type + " : " + chatId);
                    try {
                        if (!TextUtils.isEmpty(type) && type.matches("\\d+")){
                            iType = Integer.parseInt(type);
                            if (!TextUtils.isEmpty(chatId) && chatId.matches("\\d+")){
                                iChatId = Integer.parseInt(chatId);
                                parseIntent(activity,iType,iChatId);
                            }
                        }
                    } catch (NumberFormatException e) {
                        FileLog.e(e);
                    }
                }
            }
        }
    }

    /**
     * Type 1 puts the number in a userId extra, and types 2 and 3 put it in chatId. Any other type
     * still opens LaunchActivity, only with no id extra. Example: type 3 with chat_id 42 gives an
     * intent carrying chatId 42.
     */
    private static void parseIntent(Context context, int type, int chatId) {
        FileLog.d("type : " + type);
        FileLog.d("chat_id : " + chatId);
        Intent intentActivityNotifier = new Intent(context, LaunchActivity.class);
        // The action joins a fixed prefix, a random double and 2147483647, so two intents almost
        // never share an action string.
        intentActivityNotifier.setAction("com.tmessages.openchat" + Math.random() + Integer.MAX_VALUE);
        switch (type){
            case 1:{
                intentActivityNotifier.putExtra("userId", chatId);
                break;
            }
            case 2:
            case 3:{
                intentActivityNotifier.putExtra("chatId", chatId);
                break;
            }
        }
        context.startActivity(intentActivityNotifier);
    }
}
