/*
 * Reads "user_id" in onFragmentCreate and compares it with the account's clientUserId to pick the
 * own profile or another user's. createView builds the header and either three navigation rows or
 * a hidden button, then fills the header from the cached user, falling back to UserConfig's
 * current user for the own profile. For other users onResume requests the full user; the reply is
 * cached in the messages controller and shown on the UI thread. showUser is the one place that
 * writes the header and the button, and it does nothing before the view exists.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import chat.zhifeiji.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.ButtonCell;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A user's avatar, name and username ("user_id"). The own profile lists the share page, invite
 * codes and settings; another user's has one button: send a message to a contact, else add.
 */
public class ProfileActivity extends BaseFragment {
    /** No search on this screen; stays null. */
    ActionBarMenuItem searchItem;
    private int userId;
    private boolean isSelf;
    /**
     * Null until it is found in the cache or loaded; showUser reads it without a null check, so it
     * is called only once this is set.
     */
    private TLRPC.User user;
    private BackupImageView avatarImage;
    private AvatarDrawable avatarDrawable = new AvatarDrawable();
    private SimpleTextView nameTextView;
    private SimpleTextView usernameTextView;
    /**
     * Created only for other users; it stays null on the own profile, which showUser checks.
     */
    private ButtonCell buttonCell;

    public ProfileActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // Bundle.getInt gives 0 when the key is missing.
        userId = arguments.getInt("user_id");
        isSelf = userId == UserConfig.getInstance(currentAccount).clientUserId;
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        if (isSelf) {
            // Another user's profile gets no title.
            actionBar.setTitle(LocaleController.getString("Me", R.string.Me));
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        fragmentView = scrollView;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(layout);

        FrameLayout header = new FrameLayout(context);
        header.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        // The header is 90 high: the 60 avatar at top 15 leaves 15 below it, and the name and
        // username sit at left 96, which is 18 + 60 + 18, clear of the avatar.
        layout.addView(header, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 90));
        avatarImage = new BackupImageView(context);
        // A radius of 30dp is half the 60 size, so the avatar is drawn as a circle.
        avatarImage.setRoundRadius(AndroidUtilities.dp(30));
        header.addView(avatarImage, LayoutHelper.createFrame(60, 60, Gravity.LEFT | Gravity.TOP, 18, 15, 0, 0));
        nameTextView = new SimpleTextView(context);
        nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nameTextView.setTextSize(18);
        nameTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        header.addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 96, 22, 18, 0));
        usernameTextView = new SimpleTextView(context);
        usernameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        usernameTextView.setTextSize(14);
        header.addView(usernameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 96, 50, 18, 0));

        if (isSelf) {
            addRow(layout, "ShareMyPage", R.string.ShareMyPage, true, v -> presentFragment(new QrcodeActivity()));
            addRow(layout, "MyInviteCode", R.string.MyInviteCode, true, v -> presentFragment(new InviteCodeActivity()));
            addRow(layout, "CurrencySetting", R.string.CurrencySetting, false, v -> presentFragment(new CurrencyActivity()));
        } else {
            buttonCell = new ButtonCell(context);
            // Hidden until showUser knows whether the user is a contact, so it never shows the
            // wrong label.
            buttonCell.setVisibility(View.GONE);
            buttonCell.getTextView().setOnClickListener(v -> {
                Bundle args = new Bundle();
                args.putInt("user_id", userId);
                // The button is visible only after showUser ran with a non-null user, so user is
                // set when this reads the contact state.
                presentFragment(UserObject.isContact(user) ? new ChatActivity(args) : new ImportContactActivity(args));
            });
            layout.addView(buttonCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 30, 0, 0));
        }
        // Looked up after the rows exist, so showUser can fill the button at once when the user is
        // cached.
        user = getMessagesController().getUser(userId);
        if (user == null && isSelf) {
            user = UserConfig.getInstance(currentAccount).getCurrentUser();
        }
        if (user != null) {
            showUser();
        }
        return fragmentView;
    }

    private void addRow(LinearLayout layout, String key, int res, boolean divider, View.OnClickListener listener) {
        TextCell cell = new TextCell(layout.getContext());
        cell.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        cell.setColors(Theme.key_windowBackgroundWhiteGrayIcon, Theme.key_windowBackgroundWhiteBlackText);
        cell.setText(LocaleController.getString(key, res), divider);
        cell.setOnClickListener(listener);
        // Child 0 is the header, so the count is 1 exactly when the first row is added; only that
        // row gets a 14 top margin, which separates the group from the header.
        layout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, layout.getChildCount() == 1 ? 14 : 0, 0, 0));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isSelf) {
            return;
        }
        // Fetched on every resume, so the contact state is current after an add or accept.
        TLRPC.TL_users_getFullUser req = new TLRPC.TL_users_getFullUser();
        req.id = new TLRPC.TL_inputUser();
        req.id.user_id = userId;
        // Errors and replies without a user are dropped, leaving the screen as it was; a reply
        // with a user is cached and shown on the UI thread.
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.UserFull && ((TLRPC.UserFull) response).user != null) {
                TLRPC.User loaded = ((TLRPC.UserFull) response).user;
                AndroidUtilities.runOnUIThread(() -> {
                    getMessagesController().putUser(loaded, false);
                    user = loaded;
                    showUser();
                });
            }
        });
    }

    private void showUser() {
        // Replies can arrive before createView has run; then nothing is drawn.
        if (fragmentView == null) {
            return;
        }
        avatarDrawable.setInfo(user);
        avatarImage.setImage(ImageLocation.getForUser(user, false), "50_50", avatarDrawable, user);
        nameTextView.setText(UserObject.getUserName(user));
        // An empty username is shown as the UsernameEmpty text inside the UsernameFormat string.
        String username = TextUtils.isEmpty(user.username) ? LocaleController.getString("UsernameEmpty", R.string.UsernameEmpty) : user.username;
        usernameTextView.setText(LocaleController.formatString("UsernameFormat", R.string.UsernameFormat, username));
        if (buttonCell != null) {
            buttonCell.setText(UserObject.isContact(user) ? LocaleController.getString("SendMessage", R.string.SendMessage) : LocaleController.getString("AddContact", R.string.AddContact));
            buttonCell.setVisibility(View.VISIBLE);
        }
    }
}
