/*
 * Drives the invite-code list on the Me tab, the buy dialog and the payment screen through the UI,
 * seeding and checking server state with issueInviteCode, inviteCodes, setInviteCodePrice and
 * setPayTypes. buyer sets up and opens tab 2. openCodes, buy, step, payNow and openPayment each go
 * one screen further, so they must be called in that order. Views are found by their label or hint
 * text and by fixed child positions in the dialog and payment layouts. Payment SDKs are steered by
 * PayTask's test hooks and by package entries added with install, and the @After method resets
 * PayTask so that a paid result never leaks into the next test.
 */
package org.telegram.ui;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.AppTestCase;
import org.telegram.messenger.UserConfig;

import java.time.Duration;

import chat.zhifeiji.wxapi.WXPayEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My invite codes (Me tab), buying more, and paying for them (PaymentActivity, WeChat's callback). */
public class InviteCodeTest extends AppTestCase {

    @After
    public void unpaid() {
        PayTask.resetForTest();
    }

    /** A buyer holding `codes` unused codes, logged in and on the Me tab. */
    private int buyer(int codes) {
        int id = server.addAccount("buyer01", "secret123", "Buyer", "8613800000001");
        for (int i = 0; i < codes; i++) {
            server.issueInviteCode(id);
        }
        logIn("buyer01", "secret123");
        tapTab(2);
        return id;
    }

    /** Opens My invite codes and waits for the first page's rows. */
    private void openCodes(int rows) {
        click("My invite codes");
        assertTrue(top() instanceof InviteCodeActivity);
        waitFor(() -> rows() == rows);
    }

    private int rows() {
        // Item count of the first RecyclerView found under the top fragment's view. It throws
        // NullPointerException if none is found.
        return find(fragmentView(top()), RecyclerView.class).getAdapter().getItemCount();
    }

    /**
     * Pre-order depth-first search that includes the view itself and returns the first match, or
     * null when none matches. Unlike printTexts, it ignores visibility.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scrolls the list to row, then drags a finger over it: down (dy > 0) pulls to refresh, up loads more. */
    private static void drag(SmartRefreshLayout view, int row, int dy) {
        find(view, RecyclerView.class).scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void type(String hint, String text) {
        ((TextView) findText(hint)).setText(text);
    }

    private Dialog buy() {
        click("Buy invite codes");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps minus (-1) or plus (+1) in the dialog, times times; returns the total shown. */
    private static String step(Dialog dialog, int button, int times) {
        // The stepper is the parent of the dialog's first EditText. Child 0 is taken as minus and
        // child 4 as plus, so reordering that row breaks this helper.
        ViewGroup stepper = (ViewGroup) find(dialog.getWindow().getDecorView(), EditText.class).getParent();
        for (int i = 0; i < times; i++) {
            stepper.getChildAt(button < 0 ? 0 : 4).performClick();
        }
        // The total is read from child 4 of the row that holds the "Total" label. With times 0,
        // step only reads it.
        return ((TextView) ((ViewGroup) findText(dialog.getWindow().getDecorView(), "Total").getParent()).getChildAt(4)).getText().toString();
    }

    private void payNow(Dialog dialog) {
        findText(dialog.getWindow().getDecorView(), "Pay now").performClick();
    }

    /** Buys count codes up to the payment screen. */
    private PaymentActivity openPayment(int count) {
        openCodes(0);
        Dialog dialog = buy();
        // The dialog starts at one code, so count - 1 plus taps reach count. For example,
        // openPayment(2) taps plus once.
        step(dialog, 1, count - 1);
        payNow(dialog);
        waitFor(() -> top() instanceof PaymentActivity);
        return (PaymentActivity) top();
    }

    private void pay(PaymentActivity screen) {
        ViewGroup layout = (ViewGroup) fragmentView(screen);
        // The pay button is taken to be the last child of the payment screen's root layout.
        layout.getChildAt(layout.getChildCount() - 1).performClick();
    }

    private void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Makes the package manager know the app and its launcher page. */
    private void install(String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with a made-up signature plus a launcher activity carrying a
        // MAIN/LAUNCHER filter, so lookups of the package's launcher find one.
        info.signatures = new Signature[]{new Signature("0123456789abcdef")};
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Launcher");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void codes_show_their_state_and_copy() {
        // buyer(1) issues exactly one code. It must show as Unused, and Copy must put exactly that
        // text on the clipboard.
        String code = server.inviteCodes(buyer(1)).get(0);
        openCodes(1);
        assertNotNull(findText(code));
        assertNotNull(findText("Unused"));
        click("Copy");
        idle();
        assertEquals(code, ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pages_load_more_until_a_short_page_refresh_reloads_page_one_and_errors_show() {
        // The first page shows 100 of the 150 codes. Pulling up from row 99 loads the other 50,
        // and because 50 is fewer than a page, that page ends loading more.
        int id = buyer(150);
        openCodes(100);
        SmartRefreshLayout refresh = find(fragmentView(top()), SmartRefreshLayout.class);
        drag(refresh, 99, -400);
        waitFor(() -> rows() == 150);

        // a short page ends loading more: a further pull asks for nothing
        String newest = server.issueInviteCode(id);
        drag(refresh, 149, -400);
        assertFalse(refresh.isLoading());
        assertEquals(150, rows());

        // Pulling down from the top reloads only page one. The list drops to 100 rows, and these
        // now include the newest code.
        drag(refresh, 0, 400);
        waitFor(() -> findText(newest) != null);
        assertEquals(100, rows());

        // With the server stopped, a refresh toasts NETWORK_ERROR and keeps the 100 rows already
        // shown.
        server.stop();
        drag(refresh, 0, 400);
        waitForToast("NETWORK_ERROR");
        assertEquals(100, rows());
    }

    @Test
    public void buying_counts_the_total_and_opens_the_payment() {
        server.setInviteCodePrice(16.05);
        buyer(0);
        openCodes(0);
        Dialog dialog = buy();
        // One code at 16.05 shows ¥ 16.05. Two more plus taps make 3 × 16.05 = ¥ 48.15, so the
        // total is the count times the server's price.
        assertEquals("¥ 16.05", step(dialog, 1, 0));
        assertEquals("¥ 48.15", step(dialog, 1, 2));
        payNow(dialog);
        waitFor(() -> top() instanceof PaymentActivity);
        assertFalse(dialog.isShowing());
        assertNotNull(findText("¥ 48.15"));
        assertNotNull(findText("WeChat Pay"));
        assertNotNull(findText("Alipay"));
    }

    @Test
    public void the_count_keeps_within_what_may_be_bought_and_refusals_show() {
        // With eight codes held, one minus tap from the start leaves ¥ 20 and five plus taps reach
        // only ¥ 40, twice that. The dialog therefore lets this holder buy two at most, and
        // issuing two more codes below leaves none to buy.
        buyer(8);
        // tapped before the goods arrive, buy asks for them and then opens the dialog
        synchronized (server) {
            click("My invite codes");
            click("Buy invite codes");
        }
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("¥ 20", step(dialog, -1, 1));
        assertEquals("¥ 40", step(dialog, 1, 5));
        // Only a pay type the app does not offer is left, so Pay now refuses with a toast and
        // stays on the list.
        server.setPayTypes("unionpay");
        payNow(dialog);
        waitForToast("No payment method available");
        assertTrue(top() instanceof InviteCodeActivity);

        // none left to buy
        dialog.dismiss();
        activity.onBackPressed();
        server.issueInviteCode(UserConfig.getInstance(0).getClientUserId());
        server.issueInviteCode(UserConfig.getInstance(0).getClientUserId());
        synchronized (server) {
            click("My invite codes");
            click("Buy invite codes");
        }
        waitForToast("No invite codes left to buy");
        // with the goods known to have none left, buy still refuses instead of opening the dialog
        ShadowDialog.reset();
        clickShows("Buy invite codes", "No invite codes left to buy");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void alipay_unpaid_issues_nothing_and_paid_issues_the_codes() throws Exception {
        // Without the Alipay package installed, paying only toasts. Once installed, and with no
        // paid result set, PayTask reports a user cancel and no codes are issued. After
        // setPaidForTest, paying returns to the list with two rows, matching the server's two
        // codes.
        int id = buyer(0);
        PaymentActivity payment = openPayment(2);
        click("Alipay");
        pay(payment);
        waitForToast("Alipay is not installed");
        install("com.eg.android.AlipayGphone");
        pay(payment);
        waitForToast("Payment cancelled by user");
        assertTrue(server.inviteCodes(id).isEmpty());

        PayTask.setPaidForTest("2024TRADE01");
        pay(payment);
        waitFor(() -> top() instanceof InviteCodeActivity && rows() == 2);
        assertEquals(2, server.inviteCodes(id).size());
        assertNotNull(findText(server.inviteCodes(id).get(0)));
    }

    @Test
    public void wechat_pays_through_its_callback() throws Exception {
        int id = buyer(0);
        PaymentActivity payment = openPayment(1);
        pay(payment);
        waitForToast("WeChat is not installed");
        install("com.tencent.mm");
        pay(payment); // the SDK hands the order to WeChat (here it refuses: not WeChat's signature)

        // WeChat reports the payment to the app's callback page, as its SDK sends it
        PayResp resp = new PayResp();
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "chat.zhifeiji";
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        Intent callback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, callback).setup().get();
        assertTrue(entry.isFinishing());
        waitFor(() -> top() instanceof InviteCodeActivity && rows() == 1);
        assertEquals(1, server.inviteCodes(id).size());
    }

    @Test
    public void a_bought_code_registers_an_account_and_shows_as_used() {
        // The code is issued outside the UI and then used in the sign-up form. Reaching
        // BindPhoneActivity shows the sign-up went through, after which the buyer's list must mark
        // the code used with the new nickname.
        int buyer = server.addAccount("buyer01", "secret123", "Buyer", "8613800000001");
        String code = server.issueInviteCode(buyer);
        launch();
        click("Sign up");
        type("6-32 letters, digits or _, starting with a letter", "newbie01");
        type("8-20 characters with letters and digits", "secret123");
        type("Enter the invite code", code);
        type("Enter a nickname", "Newbie");
        ((ViewGroup) findText("I have read and agree to the 《User Agreement》").getParent()).getChildAt(0).performClick();
        click("Confirm");
        waitFor(() -> top() instanceof BindPhoneActivity);

        logIn("buyer01", "secret123");
        tapTab(2);
        openCodes(1);
        assertNotNull(findText("Used by Newbie"));
    }
}
