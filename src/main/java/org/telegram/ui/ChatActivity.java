/*
 * Shows one conversation as a bottom-stacked list of text bubbles above an input bar, all built in
 * createView. onFragmentCreate derives the dialog id from the arguments, and that id links every
 * step. onResume asks the messages controller to load the dialog, a messagesDidLoad notification
 * carrying the same id replaces the whole messages list, and the adapter reads that list directly.
 * Sending hands the text to SendMessagesHelper and leaves the list alone; the list changes only
 * when a later load notification arrives. Observers are added in onFragmentCreate and removed in
 * onFragmentDestroy, so the two must stay paired.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.zhifeiji.R;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

/**
 * One chat ("user_id" or "chat_id"): its messages, oldest at the top and own ones on the right,
 * and a field with a Send button. Loading the messages marks the chat read.
 */
public class ChatActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Only replaced wholesale in didReceivedNotification; the adapter reads it by position, so any
     * other change would need a notify call on the adapter.
     */
    private final ArrayList<TLRPC.Message> messages = new ArrayList<>();
    private RecyclerListView listView;
    /**
     * Null until createView runs, and notifications can arrive before that, so users of it must
     * check.
     */
    private RecyclerView.Adapter adapter;
    private int userId;
    private int chatId;
    /**
     * Positive for a user and the negated chat id for a group; it is the key used to load, send,
     * mark read and filter notifications.
     */
    private long dialogId;

    public ChatActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        userId = arguments.getInt("user_id");
        chatId = arguments.getInt("chat_id");
        // Example: user_id 42 gives 42; an absent user_id (read as 0) with chat_id 7 gives -7. A
        // non-zero user id wins if both are set.
        dialogId = userId != 0 ? userId : -chatId;
        getNotificationCenter().addObserver(this, NotificationCenter.messagesDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.dialogsNeedReload);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.messagesDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.dialogsNeedReload);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button's id; no other menu item is handled.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // The title may be empty while the user or chat is not yet known; messagesDidLoad and
        // dialogsNeedReload call updateTitle again.
        updateTitle();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        fragmentView = layout;

        listView = new RecyclerListView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Stacking from the end makes a short history sit just above the input bar instead of at
        // the top.
        layoutManager.setStackFromEnd(true);
        listView.setLayoutManager(layoutManager);
        adapter = new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                FrameLayout row = new FrameLayout(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                TextView textView = new TextView(parent.getContext());
                textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(8), AndroidUtilities.dp(12), AndroidUtilities.dp(8));
                // Rows are created left-aligned; onBindViewHolder sets the real gravity for each
                // message.
                row.addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 12, 4, 12, 4));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                TLRPC.Message message = messages.get(position);
                // A message counts as outgoing when its sender id equals this account's own user
                // id.
                boolean out = message.from_id == UserConfig.getInstance(currentAccount).clientUserId;
                TextView textView = (TextView) ((FrameLayout) holder.itemView).getChildAt(0);
                String text = message.message;
                // In groups, incoming bubbles get the sender's name as a first line; this is
                // skipped when that user isn't loaded.
                if (chatId != 0 && !out) {
                    TLRPC.User from = getMessagesController().getUser(message.from_id);
                    if (from != null) {
                        text = UserObject.getUserName(from) + "\n" + text;
                    }
                }
                textView.setText(text);
                // Background and gravity are set on every bind because recycled rows would
                // otherwise keep the previous message's look.
                textView.setBackgroundDrawable(Theme.createRoundRectDrawable(AndroidUtilities.dp(8), out ? 0xffdcf8c6 : Color.WHITE));
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
                params.gravity = out ? Gravity.RIGHT : Gravity.LEFT;
                textView.setLayoutParams(params);
            }

            @Override
            public int getItemCount() {
                return messages.size();
            }
        };
        listView.setAdapter(adapter);
        // Zero height with weight 1 gives the list all the height the input bar leaves.
        layout.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1.0f));

        LinearLayout inputBar = new LinearLayout(context);
        inputBar.setGravity(Gravity.CENTER_VERTICAL);
        inputBar.setPadding(AndroidUtilities.dp(12), 0, 0, 0);
        inputBar.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        layout.addView(inputBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setMaxLines(4);
        input.setHint(LocaleController.getString("TypeMessage", R.string.TypeMessage));
        input.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        input.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Zero width with weight 1 lets the field fill the bar up to the Send button.
        inputBar.addView(input, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f));

        TextView send = new TextView(context);
        send.setText(LocaleController.getString("Send", R.string.Send));
        send.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader));
        send.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        send.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        send.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
        send.setOnClickListener(v -> {
            // Whitespace-only input is ignored, and the trimmed text is what gets sent.
            String text = input.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            SendMessagesHelper.getInstance(currentAccount).sendMessage(text, dialogId, null, null, null, true, null, null, null, true, 0);
            // Cleared right after the hand-off; the new message appears only when a later
            // messagesDidLoad for this dialog refills the list.
            input.setText("");
        });
        inputBar.addView(send, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the chat reloads the list and, through
        // didReceivedNotification, marks the dialog read again.
        getMessagesController().loadMessages(dialogId);
    }

    private void updateTitle() {
        // Notifications can call this before createView has set up the action bar.
        if (actionBar == null) {
            return;
        }
        if (userId != 0) {
            TLRPC.User user = getMessagesController().getUser(userId);
            actionBar.setTitle(user != null ? UserObject.getUserName(user) : "");
        } else {
            TLRPC.Chat chat = getMessagesController().getChat(chatId);
            actionBar.setTitle(chat != null ? chat.title : "");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // All open chats share the notification center, so only loads for this dialog are taken;
        // args[0] is unboxed from a Long for the comparison.
        if (id == NotificationCenter.messagesDidLoad && (Long) args[0] == dialogId) {
            // The loaded list replaces the old one; nothing is merged.
            messages.clear();
            messages.addAll((ArrayList<TLRPC.Message>) args[1]);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                if (!messages.isEmpty()) {
                    // Jumps to the newest message at the bottom; skipped on an empty list, where
                    // size()-1 would be -1.
                    listView.scrollToPosition(messages.size() - 1);
                }
            }
            updateTitle();
            // Every completed load for this dialog, including the one started in onResume, marks
            // it read.
            getMessagesController().markDialogAsRead(dialogId);
        } else if (id == NotificationCenter.dialogsNeedReload) {
            // Another screen may have loaded the user or chat since, so the title is rebuilt.
            updateTitle();
        }
    }
}
