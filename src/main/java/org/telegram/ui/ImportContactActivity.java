/*
 * Shows one user's card and either sends them a contact request with apply text and a remark, or,
 * when wait_accept is set, accepts their pending request with an optional remark. onFragmentCreate
 * reads the target id, the mode and any prefilled apply text from the arguments. createView builds
 * the layout, then resolves the user from the local cache or a getFullUser request and stores it
 * in the user field, which the confirm button needs before it does anything. updateProfile fills
 * the header, and the button calls acceptApply or applyImportContact, each sending one request and
 * closing the screen on success.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import chat.zhifeiji.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

public class ImportContactActivity extends BaseFragment {

    private BackupImageView avatarImage;
    private SimpleTextView nameTextView;
    private SimpleTextView accountTextView;
    private AvatarDrawable avatarDrawable;
    private EditText applyInfoInput;
    /**
     * True in accept mode. It disables the apply field, switches its hint and the button label,
     * and routes the click to acceptApply instead of applyImportContact.
     */
    private boolean waitAccept;
    /**
     * Apply text handed in by the caller. When non-empty, updateProfile shows it in the apply
     * field and locks that field, in either mode.
     */
    private String applyInfo;
    private int userId;
    private FrameLayout avatarContainer;

    public ImportContactActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // Bundle getters fall back to 0, false and null for absent keys, so a bare bundle means
        // send mode with no prefilled apply text.
        userId = arguments.getInt("user_id");
        waitAccept = arguments.getBoolean("wait_accept");
        applyInfo = arguments.getString("apply_info");
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setCastShadows(false);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id the back-arrow drawable reports, so only the back arrow closes the
                // screen.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        FrameLayout rootView = new FrameLayout(context);
        rootView.setBackgroundColor(Color.parseColor("#ffefefed"));
        fragmentView = rootView;

        View topContainer = new View(context);
        topContainer.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        // White 90 dp band behind the avatar and name; the avatar sits inside it at top 5, so 5 +
        // 60 = 65 dp leaves 25 dp of band below it.
        rootView.addView(topContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 90));

        final int r = AndroidUtilities.dp(4);
        avatarContainer = new FrameLayout(context);
        avatarContainer.setPivotX(0);
        avatarContainer.setPivotY(0);
        // The outline is rebuilt from the view's current size each time it is asked for, so the 4
        // dp rounded clip follows whatever size layout gives the container.
        avatarContainer.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), r);
            }
        });
        avatarContainer.setClipToOutline(true);
        rootView.addView(avatarContainer, LayoutHelper.createFrame(60, 60, Gravity.LEFT | Gravity.TOP, 18, 5, 0, 0));

        avatarImage = new BackupImageView(context);
        avatarImage.setRoundRadius(AndroidUtilities.dp(SharedConfig.bubbleRadius));
        avatarContainer.addView(avatarImage, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        nameTextView = new SimpleTextView(context);
        nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nameTextView.setTextSize(18);
        nameTextView.setGravity(Gravity.LEFT);
        nameTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        nameTextView.setLeftDrawableTopPadding(-AndroidUtilities.dp(1.3f));
        // Left inset 96 = 18 avatar margin + 60 avatar width + 18 gap, so the name starts just
        // right of the avatar; the account line below uses the same inset at top 40.
        rootView.addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 96, 16, 18, 0));

        accountTextView = new SimpleTextView(context);
        accountTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        accountTextView.setTextSize(14);
        accountTextView.setGravity(Gravity.LEFT);
        rootView.addView(accountTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 96, 40, 18, 0));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Starts at 104 dp, 14 dp under the white 90 dp band, so the fixed gray root color shows
        // as a gap between header and form.
        rootView.addView(content, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 0, 104, 0, 0));

        LinearLayout inputContainer = new LinearLayout(context);
        inputContainer.setOrientation(LinearLayout.VERTICAL);
        inputContainer.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        content.addView(inputContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        SimpleTextView applyInfoTitle = new SimpleTextView(context);
        applyInfoTitle.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        applyInfoTitle.setTextSize(14);
        applyInfoTitle.setGravity(Gravity.LEFT);
        applyInfoTitle.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        applyInfoTitle.setText(LocaleController.getString("ApplyInfo", R.string.ApplyInfo));
        inputContainer.addView(applyInfoTitle, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 20, 16, 0));

        applyInfoInput = new EditText(context);
        applyInfoInput.setInputType(InputType.TYPE_CLASS_TEXT);
        applyInfoInput.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        applyInfoInput.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        applyInfoInput.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
        applyInfoInput.setPadding(0, 0, 0, 0);
        applyInfoInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        applyInfoInput.setMaxLines(1);
        applyInfoInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        applyInfoInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        // In accept mode the field is read-only and its hint asks the user to accept; any apply
        // text from the requester is filled in later by updateProfile.
        if (!waitAccept) {
            applyInfoInput.setHint(LocaleController.getString("InputApplyInfo", R.string.InputApplyInfo));
        } else {
            applyInfoInput.setHint(LocaleController.getString("PleaseAccept", R.string.PleaseAccept));
        }
        applyInfoInput.setEnabled(!waitAccept);
        inputContainer.addView(applyInfoInput, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 42, Gravity.LEFT | Gravity.TOP, 16, 8, 16, 20));

        SimpleTextView remarkTitle = new SimpleTextView(context);
        remarkTitle.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        remarkTitle.setTextSize(14);
        remarkTitle.setGravity(Gravity.LEFT);
        remarkTitle.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        remarkTitle.setText(LocaleController.getString("AddRemark", R.string.AddRemark));
        inputContainer.addView(remarkTitle, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 20, 16, 0));

        // Final local so the click listener can read it; its text becomes the remark (nickname) in
        // both the accept and the send request.
        final EditText remarkInput = new EditText(context);
        remarkInput.setInputType(InputType.TYPE_CLASS_TEXT);
        remarkInput.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        remarkInput.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        remarkInput.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
        remarkInput.setPadding(0, 0, 0, 0);
        remarkInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        remarkInput.setMaxLines(1);
        remarkInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        remarkInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        remarkInput.setHint(LocaleController.getString("InputContactRemark", R.string.InputContactRemark));
        inputContainer.addView(remarkInput, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 42, Gravity.LEFT | Gravity.TOP, 16, 8, 16, 20));

        TextView send = new TextView(context);
        send.setText(LocaleController.getString("Confirm", R.string.Confirm));
        send.setGravity(Gravity.CENTER);
        send.setTextColor(Color.WHITE);
        send.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        send.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Rounded 4 dp button using the active theme's accent color at rest and the theme's
        // green-text color when pressed.
        send.setBackgroundDrawable(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(4), Theme.getActiveTheme().getAccent(false).accentColor, Theme.getColor(Theme.key_windowBackgroundWhiteGreenText)));
        send.setPadding(AndroidUtilities.dp(34), 0, AndroidUtilities.dp(34), 0);
        // This mode-dependent label replaces the one set above, so accept mode reads as an approve
        // action and send mode as a confirm.
        send.setText(waitAccept ? LocaleController.getString("PassApply", R.string.PassApply) : LocaleController.getString("Confirm", R.string.Confirm));
        content.addView(send, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 42, Gravity.CENTER_HORIZONTAL, 18, 50, 18, 0));
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reads the field user, which stays null until the cached lookup or the
                // server fetch below finds the user. Until then the tap does nothing.
                if (user == null) {
                    return;
                }
                // Only send mode forwards the apply field's text; accepting carries just the
                // remark.
                if (waitAccept) {
                    acceptApply(user, remarkInput.getText()
                            .toString());
                } else {
                    applyImportContact(user, remarkInput.getText()
                            .toString(), applyInfoInput.getText()
                            .toString());
                }
            }
        });

        // Synchronous lookup in the account's in-memory user cache; a hit fills the header at once
        // and enables the button.
        user = MessagesController.getInstance(currentAccount).getUser(userId);
        if (user != null) {
            updateProfile(user);
        } else {
            // user is not cached locally, fetch it from the server
            TLRPC.TL_users_getFullUser req = new TLRPC.TL_users_getFullUser();
            req.id = new TLRPC.TL_inputUser();
            req.id.user_id = userId;
            req.id.access_hash = 0;
            // The callback runs off the UI thread, so the field is assigned there and only the
            // view update is posted to the UI thread. The cast assumes the response is a UserFull.
            getConnectionsManager().sendRequest(req, (response, error) -> {
                if (response != null) {
                    TLRPC.User user = ((TLRPC.UserFull) response).user;
                    if (user != null) {
                        this.user = user;
                        AndroidUtilities.runOnUIThread(() -> updateProfile(this.user));
                        return;
                    }
                }
                // Reached on an error, an empty response or a UserFull without a user; with no
                // user the form cannot be used, so the screen closes.
                AndroidUtilities.runOnUIThread(this::finishFragment);
            });
        }

        return fragmentView;
    }

    /**
     * Fills the header from the resolved user. The avatar drawable is created once and reused on
     * later calls, serving as the placeholder while the image at the "50_50" size loads.
     */
    private void updateProfile(TLRPC.User user) {
        if (avatarDrawable == null) {
            avatarDrawable = new AvatarDrawable();
        }
        avatarDrawable.setInfo(user);

        avatarImage.setImage(ImageLocation.getForUser(user, false), "50_50", avatarDrawable, user);

        nameTextView.setText(UserObject.getFirstName(user));

        String account = user.username;
        // Users without a username get a localized placeholder, so the account line is never blank
        // before formatting.
        if (TextUtils.isEmpty(account)) {
            account = LocaleController.getString("UsernameEmpty", R.string.UsernameEmpty);
        }
        accountTextView.setText(LocaleController.formatString("UsernameFormat", R.string.UsernameFormat, account));

        // Locking after filling shows the requester's text as read-only; an empty or null
        // apply_info leaves the field as createView set it.
        if (!TextUtils.isEmpty(applyInfo)) {
            applyInfoInput.setText(applyInfo);
            applyInfoInput.setEnabled(false);
        }
    }

    /**
     * Null until either the cache lookup in createView or the getFullUser callback finds the user;
     * the confirm button ignores taps while it is null.
     */
    private TLRPC.User user;

    /**
     * Confirms a pending request from userId. On success it adds the accepted users as mutual
     * contacts, then on the UI thread sends a greeting message to that user, shows a toast and
     * closes the screen.
     */
    private void acceptApply(TLRPC.User user, String nickname) {
        TLRPC.Tl_hilamg_confirmContacts req = new TLRPC.Tl_hilamg_confirmContacts();
        req.userId = userId;
        // An empty remark leaves the request's nickname at its default instead of sending an empty
        // string.
        if (!TextUtils.isEmpty(nickname)){
            req.nickname = nickname;
        }
        getConnectionsManager().sendRequest(req, (response, error) -> {
            // Shows the server's error text when it has one, else a generic failure message; the
            // screen stays open so the user can retry.
            if (error != null) {
                String text = error.text;
                ToastUtils.showShort(TextUtils.isEmpty(text) ?  LocaleController.getString("ApplyFailed", R.string.ApplyFailed) : text);
            } else {
                if (response == null) {
                    ToastUtils.showShort(LocaleController.getString("ServerError", R.string.ServerError));
                } else {
                    // Assumes the reply is an Updates whose single update is a Tl_updateContacts
                    // carrying the request list.
                    TLRPC.Tl_updateContacts res = (TLRPC.Tl_updateContacts) ((TLRPC.Updates) response).update;
                    ArrayList<TLRPC.User> contacts = new ArrayList<>();
                    if (res != null && res.requestContacts != null && !res.requestContacts.isEmpty()) {
                        for (TLRPC.TL_hilamg_Contact contact : res.requestContacts) {
                            // Only entries with status 0 are collected, each replaced by the
                            // cached User for its id before being passed to addMutualContact.
                            if (contact.status == 0) {
                                contacts.add(MessagesController.getInstance(currentAccount).getUser(contact.user.id));
                            }
                        }
                    }
                    // An empty list skips the contacts update but still sends the greeting and
                    // closes the screen.
                    if (!contacts.isEmpty()) {
                        ContactsController.getInstance(currentAccount).addMutualContact(contacts);
                    }
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            SendMessagesHelper.getInstance(currentAccount).sendMessage(LocaleController.getString("WeHasBeFriend", R.string.WeHasBeFriend), userId, null, null, null, true, null, null, null, true, 0);

                            ToastUtils.showShort(LocaleController.getString("AcceptApply", R.string.AcceptApply));
                            finishFragment();
                        }
                    });
                }
            }
        }, 6);
    }

    /**
     * Sends one contact request. The request holds parallel lists, and each gets exactly one entry
     * here, so index 0 of contacts, id, nickname and content all describe the same user.
     */
    private void applyImportContact(TLRPC.User user, String nickname, String apply) {
        TLRPC.TL_hilamg_importContacts req = new TLRPC.TL_hilamg_importContacts();
        TLRPC.TL_inputPhoneContact contact = new TLRPC.TL_inputPhoneContact();
        // The contact's phone slot carries the username, with the name fields copied from the
        // user.
        contact.phone = user.username;
        contact.first_name = user.first_name;
        contact.last_name = user.last_name;
        req.contacts.add(contact);
        req.id.add(userId);
        // Null remark or apply text becomes "", so each parallel list always has its entry.
        req.nickname.add(nickname == null ? "" : nickname);
        req.content.add(apply == null ? "" : apply);
        getConnectionsManager().sendRequest(req, (response, error) -> {
            // The whole result is handled on the UI thread. Any reply without an error counts as
            // success; the reply body is not read.
            AndroidUtilities.runOnUIThread(() -> {
                if (error != null) {
                    String text = error.text;
                    ToastUtils.showShort(TextUtils.isEmpty(text) ?  LocaleController.getString("ApplyFailed", R.string.ApplyFailed) : text);
                } else {
                    // Records an analytics event for the sent request before telling the user and
                    // closing the screen.
                    MobclickAgent.onEvent(ApplicationLoader.applicationContext, "+friend");
                    ToastUtils.showShort(LocaleController.getString("ApplySuccess", R.string.ApplySuccess));
                    finishFragment();
                }
            });
        }, 6);
    }
}
