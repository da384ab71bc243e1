/*
 * Checks PushHandler in three ways: it picks the first supported vendor push client, it reports
 * that client's token to the server as "type:token", and it opens the chat that a tapped push
 * names. Vendor support is a static switch on each client. Each test turns on the ones it needs,
 * and the method marked @After turns them all off.
 */
package org.telegram.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.heytap.msp.push.HeytapPushManager;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.telegram.AppTestCase;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.SharedConfig;
import org.telegram.ui.BindPhoneActivity;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.UsernameLoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushHandlerTest extends AppTestCase {

    @After
    public void noVendorPush() {
        // The switches are static and outlive the test; left on, they would choose a provider in
        // the next test.
        MiPushClient.setSupportedForTest(false, null);
        PushClient.setSupportedForTest(false, null);
        HeytapPushManager.setSupportedForTest(false, null);
    }

    @Test
    public void vendor_token_waits_for_login_and_leaves_at_logout() {
        // With no vendor supported at start-up, the handler only logs that no push device is
        // available.
        assertTrue(ShadowLog.getLogsForTag("BreezeChat").stream().anyMatch(l -> l.msg.equals("no available push device")));
        MiPushClient.setSupportedForTest(true, "mi-1");
        // Running init again after the switch is set takes the MiPushClient path and stores its
        // token in SharedConfig.pushString.
        PushHandler.init(ApplicationLoader.applicationContext); // as ApplicationLoader does at the start
        assertEquals("mi-1", SharedConfig.pushString);

        // The account has no phone number, so login stops at the phone binding screen. logIn is
        // not used here because it waits for the dialogs list.
        int id = server.addAccount("alice01", "secret1", "Alice", null);
        launch();
        ((TextView) findText("Enter the username")).setText("alice01");
        ((TextView) findText("Enter the password")).setText("secret1");
        click("Confirm");
        // 131 is the type number for MiPushClient, as the next test confirms. The token reaches
        // the server only once login is done.
        waitFor(() -> top() instanceof BindPhoneActivity && server.pushTokens(id).contains("131:mi-1"));

        // back on the phone binding screen logs out
        ArrayList<View> back = new ArrayList<>();
        // The back button has no text for findText to match, so it is found by its content
        // description.
        activity.getWindow().getDecorView().findViewsWithText(back, "Go back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        // Logging out must remove every token the server holds for the account.
        waitFor(() -> top() instanceof UsernameLoginActivity && server.pushTokens(id).isEmpty());
    }

    @Test
    public void first_supported_provider_and_the_receivers_register_their_types() throws Exception {
        Context context = ApplicationLoader.applicationContext;
        int id = server.addAccount("bob01", "secret1", "Bob", "8613800000001");
        logIn("bob01", "secret1");
        MiPushClient.setSupportedForTest(true, "mi-2");
        PushClient.setSupportedForTest(true, "vivo-2");
        HeytapPushManager.setSupportedForTest(true, "oppo-2");
        // With all three supported, the first in the order MiPushClient, PushClient,
        // HeytapPushManager wins, giving type 131.
        PushHandler.init(context);
        assertEquals(131, PushHandler.getPushType());
        MiPushClient.setSupportedForTest(false, null);
        PushHandler.init(context);
        // With MiPushClient off, PushClient comes next and gives 132; after that,
        // HeytapPushManager gives 133.
        assertEquals(132, PushHandler.getPushType());
        PushClient.setSupportedForTest(false, null);
        PushHandler.init(context);
        assertEquals(133, PushHandler.getPushType());

        MiuiPushMessageReceiver mi = new MiuiPushMessageReceiver();
        // Result code 0 with the "register" command is a success and sends "mi-3". The nonzero
        // code and the "set-alias" command must send nothing.
        mi.onCommandResult(context, new MiPushCommandMessage("register", 0, Collections.singletonList("mi-3")));
        mi.onCommandResult(context, new MiPushCommandMessage("register", 70000001, Collections.singletonList("mi-failed")));
        mi.onCommandResult(context, new MiPushCommandMessage("set-alias", 0, Collections.singletonList("mi-alias")));
        new VivoPushMessageReceiver().onReceiveRegId(context, "vivo-3");
        // An empty registration id must not be sent either.
        new VivoPushMessageReceiver().onReceiveRegId(context, "");
        HashSet<String> expected = new HashSet<>(Arrays.asList("131:mi-2", "132:vivo-2", "133:oppo-2", "131:mi-3", "132:vivo-3"));
        // The server keeps every token sent to it: three from init and two accepted by the
        // receivers. An extra or a missing token keeps the wait going until it times out.
        waitFor(() -> server.pushTokens(id).equals(expected));
        // The last accepted token replaces the one stored before it.
        assertEquals("vivo-3", SharedConfig.pushString);

        // the vendors reach the receivers and services through the manifest
        PackageManager pm = context.getPackageManager();
        // These calls throw NameNotFoundException when a component is missing from the manifest,
        // which fails the test.
        pm.getReceiverInfo(new ComponentName(context, MiuiPushMessageReceiver.class), 0);
        pm.getReceiverInfo(new ComponentName(context, VivoPushMessageReceiver.class), 0);
        pm.getServiceInfo(new ComponentName(context, OppoColorosPushMessageService.class), 0);
        pm.getServiceInfo(new ComponentName(context, OppoHeytapPushMessageService.class), 0);
    }

    @Test
    public void a_tapped_push_opens_the_chat_it_names() {
        int me = server.addAccount("carol01", "secret1", "Carol", "8613800000002");
        int dave = server.addAccount("dave01", "secret1", "Dave", "8613800000003");
        int group = server.createChat("Hikers", me, dave);
        logIn("carol01", "secret1");

        // type "1" opens the private chat with the user whose id is chat_id, so the wait looks for
        // that user's name.
        open(new Intent(activity, LaunchActivity.class).putExtra("type", "1").putExtra("chat_id", String.valueOf(dave)));
        waitFor(() -> top() instanceof ChatActivity && findText("Dave") != null);
        // type "2" in the push link opens the group chat with that id.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("zhifeiji://push?type=2&chat_id=" + group)));
        waitFor(() -> top() instanceof ChatActivity && findText("Hikers") != null);
        MiPushMessage message = new MiPushMessage();
        message.setExtra(Map.of("type", "3", "chat_id", String.valueOf(group)));
        // Going back first means the group chat shown next must have been opened by the push
        // message, not left over from the step before.
        top().finishFragment(); // back to Dave's chat
        open(new Intent(activity, LaunchActivity.class).putExtra("key_message", message));
        waitFor(() -> top() instanceof ChatActivity && findText("Hikers") != null);

        // non-digit values, and ids too large for an int, open nothing
        controller.newIntent(new Intent().putExtra("type", "1").putExtra("chat_id", "-" + dave));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zhifeiji://push?type=x&chat_id=" + group)));
        controller.newIntent(new Intent().putExtra("type", "1").putExtra("chat_id", "3000000000"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zhifeiji://push?type=2&chat_id=3000000000")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Hands a push's intent to the running LaunchActivity, then the chat intent PushHandler starts. */
    private void open(Intent push) {
        // Robolectric records the chat intent that LaunchActivity starts without opening it, so
        // the intent is taken from the shadow and handed back by hand.
        controller.newIntent(push);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chat);
        controller.newIntent(chat);
        idle();
    }
}
