/*
 * Starts the app by inflating activity_launch, placing an ActionBarLayout in its fragment
 * container and wrapping the tab views in a TabContainer. The first fragment depends on the
 * account: login when no account is activated, phone binding when the current user has no phone,
 * otherwise the dialogs screen. As the layout's delegate the activity shows the tab bar and its
 * line whenever the top fragment has showTabContainer set. It listens for tabBadgesChanged to
 * refresh the badges. Intents, both at start and when delivered again, may push a ChatActivity on
 * top.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import chat.zhifeiji.R;

import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.push.PushHandler;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.TabContainer;

/**
 * The app's start: one ActionBarLayout holding the fragments, and the bottom tab bar below it,
 * shown only while a tab fragment is on top.
 */
public class LaunchActivity extends Activity implements ActionBarLayout.ActionBarLayoutDelegate, NotificationCenter.NotificationCenterDelegate {
    private ActionBarLayout actionBarLayout;
    private TabContainer tabContainer;
    private View tabLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        actionBarLayout = new ActionBarLayout(this);
        ((ViewGroup) findViewById(R.id.fragment_container)).addView(actionBarLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        tabLine = findViewById(R.id.tab_line);
        tabContainer = new TabContainer(findViewById(R.id.tab_container), tabLine, this);
        // Set before the first presentFragment below, so any top-fragment callback it triggers
        // already reaches this activity.
        actionBarLayout.setDelegate(this);
        // Registered on the global instance and removed in onDestroy.
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.tabBadgesChanged);

        BaseFragment first;
        // The checks run in order: no account leads to login; an account whose user is missing or
        // has an empty phone leads to binding; only a user with a phone reaches the dialogs
        // screen.
        if (UserConfig.getActivatedAccountsCount() == 0) {
            first = new UsernameLoginActivity();
        } else {
            TLRPC.User user = UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUser();
            if (user == null || TextUtils.isEmpty(user.phone)) {
                first = new BindPhoneActivity();
            } else {
                Bundle args = new Bundle();
                // The dialogs screen is opened with afterSignup set to false.
                args.putBoolean("afterSignup", false);
                first = new DialogsFragment(args);
            }
        }
        actionBarLayout.presentFragment(first);
        // Handled after the first fragment is presented, so a chat opened from the intent lands on
        // top of it.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning the newest intent rather than the one that started
        // the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Hands the intent to PushHandler, then opens the chat named by a "userId" or "chatId" extra.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        PushHandler.handleIntent(this, intent);
        // With no activated account PushHandler still sees the intent, but no chat is opened over
        // the login screen.
        if (UserConfig.getActivatedAccountsCount() == 0) {
            return;
        }
        Bundle args = new Bundle();
        // 0 means the extra is absent; when both extras are set only the user chat opens.
        if (intent.getIntExtra("userId", 0) != 0) {
            args.putInt("user_id", intent.getIntExtra("userId", 0));
        } else if (intent.getIntExtra("chatId", 0) != 0) {
            args.putInt("chat_id", intent.getIntExtra("chatId", 0));
        } else {
            return;
        }
        actionBarLayout.presentFragment(new ChatActivity(args));
    }

    public ActionBarLayout getActionBarLayout() {
        return actionBarLayout;
    }

    @Override
    public void onTopFragmentChanged(BaseFragment top) {
        // A null top fragment hides the bar.
        showTabContainer(top != null && top.showTabContainer);
    }

    @Override
    public void showTabContainer(boolean show) {
        tabContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        tabLine.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.tabBadgesChanged) {
            // Both counts are read from SharedConfig when the notification arrives, and the
            // notification's args are ignored: tab 0 gets unReadCount and tab 1 gets
            // unHandleCount.
            tabContainer.setValue(0, SharedConfig.unReadCount);
            tabContainer.setValue(1, SharedConfig.unHandleCount);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionBarLayout.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        actionBarLayout.onPause();
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.tabBadgesChanged);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the layout has nothing of its own to handle the back
        // press.
        if (!actionBarLayout.onBackPressed()) {
            finish();
        }
    }
}
