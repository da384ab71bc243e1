/*
 * Copies the messages controller's dialog list into rows, keeping only group chats when the
 * "groups_only" argument is true, and shows them in a RecyclerListView over a centred "no chats"
 * text. The fragment registers for dialogsNeedReload in onFragmentCreate and removes itself in
 * onFragmentDestroy. Each notification rebuilds rows and refreshes the adapter and the empty text.
 * onResume asks the controller to load dialogs, but the screen redraws only on that notification
 * or on a new createView. A tap opens ChatActivity with "chat_id" for a group chat and "user_id"
 * otherwise.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

/**
 * The account's chats, newest first: title, last message and unread count. With the
 * "groups_only" argument only group chats are listed.
 */
public class DialogsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * A filtered copy of getMessagesController().dialogs in that list's order; adapter positions
     * and click positions index into it.
     */
    private final ArrayList<TLRPC.TL_dialog> rows = new ArrayList<>();
    /**
     * Null until createView runs; updateRows checks it, so a notification that arrives before the
     * view exists only fills rows.
     */
    private RecyclerView.Adapter adapter;
    private TextView emptyView;
    /**
     * Set once in onFragmentCreate; it picks both the title and the filter in updateRows.
     */
    private boolean groupsOnly;

    public DialogsActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // A null bundle or a missing key gives false, which lists every dialog.
        groupsOnly = arguments != null && arguments.getBoolean("groups_only");
        // Paired with removeObserver in onFragmentDestroy; without the removal the notification
        // center would keep calling updateRows on a destroyed fragment.
        getNotificationCenter().addObserver(this, NotificationCenter.dialogsNeedReload);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.dialogsNeedReload);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(groupsOnly ? LocaleController.getString("GroupChat", R.string.GroupChat) : LocaleController.getString("Chats", R.string.Chats));
        // LaunchActivity shows the tab bar for fragments with showTabContainer set, and in that
        // case no back arrow is drawn.
        if (!showTabContainer) {
            actionBar.setBackButtonDrawable(new BackDrawable(false));
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        fragmentView = frameLayout;

        RecyclerListView listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new DialogCell(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                TLRPC.TL_dialog dialog = rows.get(position);
                // A dialog without a last message binds null text, which TextView shows as empty.
                String text = dialog.last_message != null ? dialog.last_message.message : null;
                ((DialogCell) holder.itemView).setDialog(getTitle(dialog), text, dialog.unread_count);
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((view, position) -> {
            TLRPC.TL_dialog dialog = rows.get(position);
            Bundle args = new Bundle();
            // A non-zero chat_id marks a group chat, the same test updateRows uses for the
            // groups-only filter; any other dialog is opened by its user_id.
            if (dialog.chat_id != 0) {
                args.putInt("chat_id", dialog.chat_id);
            } else {
                args.putInt("user_id", dialog.user_id);
            }
            presentFragment(new ChatActivity(args));
        });
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        emptyView = new TextView(context);
        emptyView.setText(LocaleController.getString("NoChats", R.string.NoChats));
        emptyView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        // Called only after the adapter and emptyView both exist, so the first fill notifies the
        // adapter and sets the empty text's visibility.
        updateRows();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first.
        getMessagesController().loadDialogs();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.dialogsNeedReload) {
            updateRows();
        }
    }

    /**
     * Rebuilds the whole list and calls notifyDataSetChanged, without diffing, so each reload
     * costs time linear in the number of dialogs.
     */
    private void updateRows() {
        rows.clear();
        for (TLRPC.TL_dialog dialog : getMessagesController().dialogs) {
            // With groupsOnly false every dialog is kept; with it true a private dialog, whose
            // chat_id is 0, is dropped.
            if (!groupsOnly || dialog.chat_id != 0) {
                rows.add(dialog);
            }
        }
        // The adapter and emptyView are both assigned in createView before its own updateRows
        // call, so checking the adapter also covers emptyView.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Looks the chat or user up in the controller's cache and gives an empty title when no object
     * is cached.
     */
    private String getTitle(TLRPC.TL_dialog dialog) {
        if (dialog.chat_id != 0) {
            TLRPC.Chat chat = getMessagesController().getChat(dialog.chat_id);
            return chat != null ? chat.title : "";
        }
        TLRPC.User user = getMessagesController().getUser(dialog.user_id);
        return user != null ? UserObject.getUserName(user) : "";
    }

    /**
     * One row: title and last message on the left, the unread count on the right.
     */
    private static class DialogCell extends LinearLayout {
        /**
         * The three views are created once per cell and rewritten by setDialog on every bind.
         */
        private final TextView titleView;
        private final TextView messageView;
        private final TextView countView;

        DialogCell(Context context) {
            super(context);
            setGravity(Gravity.CENTER_VERTICAL);
            // 16dp padding on the sides and 10dp above and below each row.
            setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(10), AndroidUtilities.dp(16), AndroidUtilities.dp(10));
            setLayoutParams(new RecyclerView.LayoutParams(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            // Width 0 with weight 1 gives the text column all space left beside the badge, so long
            // titles are ellipsized instead of pushing the badge off the row.
            addView(texts, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f));
            titleView = new TextView(context);
            titleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(titleView);
            messageView = new TextView(context);
            messageView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            messageView.setSingleLine(true);
            messageView.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(messageView);
            countView = new TextView(context);
            countView.setTextColor(Color.WHITE);
            countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            countView.setGravity(Gravity.CENTER);
            // The badge is at least 20dp wide and 20 high, so a one-digit count stays compact and
            // longer counts widen it.
            countView.setMinWidth(AndroidUtilities.dp(20));
            countView.setBackgroundResource(R.drawable.shape_red_point);
            addView(countView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 20));
        }

        /**
         * Cells are recycled, so every bind sets all three views; a count of 0 or less hides the
         * badge, so a reused cell never keeps an old number.
         */
        void setDialog(String title, String message, int unread) {
            titleView.setText(title);
            messageView.setText(message);
            countView.setText(String.valueOf(unread));
            countView.setVisibility(unread > 0 ? VISIBLE : GONE);
        }
    }
}
