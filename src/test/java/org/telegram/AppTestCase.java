/*
 * Gives every test a fresh ChatServer and resets the app's static per-account state before it,
 * then drives the UI through Robolectric. launch, restart and logIn build LaunchActivity through
 * one shared controller, and the finders and clickers read that activity's window, so launch must
 * run before any of them. Replies that come from background threads are awaited by polling the
 * main looper in waitFor. Every action also idles the looper, so posted UI work has run before the
 * next check.
 */
package org.telegram;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.DialogsFragment;
import org.telegram.ui.LaunchActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import chat.zhifeiji.R;
import chatserver.ChatServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh server stand-in on a free loopback port for each test, the app
 * pointed at it and logged out, and helpers that act on the screen as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ChatServer server;
    protected ActivityController<LaunchActivity> controller;
    protected LaunchActivity activity;

    @Before
    public void startServer() {
        // Port 0 lets the system choose the port, and url() then gives the address the app's
        // connections are pointed at.
        server = ChatServer.start(0);
        ConnectionsManager.setServerAddress(server.url());
        // the app's per-account state is static and outlives one test's Application
        UserConfig.getInstance(0).clearConfig();
        MessagesController.getInstance(0).cleanup();
        MessagesStorage.getInstance(0).cleanup(false);
        ConnectionsManager.getInstance(0).cleanup(false);
        SharedConfig.pushString = null;
        // Tests find views by their English text, so the language is fixed before any screen is
        // built.
        LocaleController.setLanguage("en");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected LaunchActivity launch() {
        // setup() takes the activity through create, start, resume and visible. The controller is
        // kept so that restart and logIn can close it later.
        controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** A new start of the app with the account stored: what the last start kept in memory goes, the Application starts again. */
    protected void restart() {
        // Unlike logIn, this does not clear UserConfig, so the logged-in account survives the
        // restart.
        controller.pause().stop().destroy();
        MessagesController.getInstance(0).cleanup();
        MessagesController.getInstance(0).linkPrefix = "share.example";
        SharedConfig.unHandleCount = 0;
        ConnectionsManager.getInstance(0).cleanup(false);
        RuntimeEnvironment.getApplication().onCreate();
        launch();
    }

    /**
     * Logs the account in on the login screen of a fresh start (an earlier start is closed and
     * its account forgotten, as on another phone); returns the account's user id.
     */
    protected int logIn(String hilamgId, String password) {
        // This runs only when an earlier activity exists. The first call in a test just launches,
        // because startServer has already cleared the account.
        if (controller != null) {
            controller.pause().stop().destroy();
            UserConfig.getInstance(0).clearConfig();
            ConnectionsManager.getInstance(0).cleanup(false);
        }
        launch();
        ((TextView) findText("Enter the username")).setText(hilamgId);
        ((TextView) findText("Enter the password")).setText(password);
        click("Confirm");
        // Login counts as finished once the dialogs list is the top fragment. An account that
        // lands on another screen makes this wait time out.
        waitFor(() -> top() instanceof DialogsFragment);
        return UserConfig.getInstance(0).getClientUserId();
    }

    /** Taps tab 0, 1 or 2 of the tab bar once it has slid in. */
    protected void tapTab(int index) {
        // Advances the main looper's clock by 300 ms, so the tab bar's slide-in has ended before
        // the tab is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((ViewGroup) activity.findViewById(R.id.tab_container)).getChildAt(index).findViewById(R.id.tab_view).performClick();
        idle();
    }

    /**
     * Account from sends a contact request to account to from another phone (the app's second
     * connection slot); a request the other side already sent is accepted by it.
     */
    protected void contactRequest(int from, int to, String text) {
        // id and content are parallel lists: one entry in each sends one request to one user.
        TLRPC.TL_hilamg_importContacts req = new TLRPC.TL_hilamg_importContacts();
        req.id.add(to);
        req.content.add(text);
        // setUserId on slot 1 makes the request go out as from, and leaves slot 0's login
        // untouched.
        ConnectionsManager.getInstance(1).setUserId(from);
        ConnectionsManager.getInstance(1).sendRequest(req, null);
        // The reply callback is null, so completion is read from the server's own state instead.
        waitFor(() -> server.hasPendingRequest(from, to) || server.isContact(from, to));
    }

    protected BaseFragment top() {
        return activity.getActionBarLayout().getLastFragment();
    }

    /** The view the fragment's createView made. */
    protected static View fragmentView(BaseFragment fragment) {
        return ReflectionHelpers.getField(fragment, "fragmentView");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies arrive on background threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds away. At one 10 ms sleep per round, that allows roughly a
        // thousand checks before the assertion fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Each round runs what background threads have posted to the main thread, which is
            // where most conditions become true.
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Idles once more after success, so UI work posted in the same round as the awaited change
        // has run too.
        idle();
    }

    /** The shown view whose text (or hint) equals text, or null. */
    protected View findText(String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    protected static View findText(View view, String text) {
        // isShown is false when this view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The hint counts only while the field is empty: an EditText hinted "Enter the
            // username" matches until text is typed into it. contentEquals compares characters, so
            // styled text matches as well.
            if (text.contentEquals(textView.getText()) || (textView.getText().length() == 0 && textView.getHint() != null && text.contentEquals(textView.getHint()))) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The search is depth-first in child order and the first match wins, so with duplicate
            // texts the earliest view in the tree is returned.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown view with that text (or its nearest clickable parent). */
    protected void click(String text) {
        View view = findText(text);
        assertTrue("no view shows " + text, view != null);
        // Climbs from, say, a label inside a clickable row up to the row. If no ancestor is
        // clickable, the loop stops at the top view and clicks that.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Clicks text and waits until the latest toast reads message. */
    protected void clickShows(String text, String message) {
        // Clears earlier toasts so that a message left by a previous click cannot satisfy the wait
        // at once.
        ShadowToast.reset();
        click(text);
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }
}
