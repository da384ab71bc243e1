/*
 * Lists the account's contacts under a fixed menu row, reading the list from ContactsController
 * instead of copying it. Adapter position 0 is always the menu, and every other position p is
 * contact p-1, both when binding and when clicking. onResume asks the controller to reload
 * contacts and the pending count. The results come back as contactsDidLoad (per account) and
 * tabBadgesChanged (global), which refresh the list, the empty label and the badge. Observers are
 * registered in onFragmentCreate and removed in onFragmentDestroy.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.zhifeiji.R;

import java.util.ArrayList;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.MenuCell;
import org.telegram.ui.Cells.UserCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

/**
 * The menu (new contacts, group chats, invite) on top, then the account's contacts. The menu's
 * badge counts the requests waiting for this user's answer.
 */
public class ContactsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private RecyclerView.Adapter adapter;
    /**
     * Set when the menu row is created; badge updates go through it.
     */
    private MenuCell menuCell;
    private TextView emptyView;

    public ContactsActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.contactsDidLoad);
        // The badge count lives in SharedConfig, so its notification is observed on the global
        // center, not on the account's.
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.tabBadgesChanged);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.contactsDidLoad);
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.tabBadgesChanged);
        super.onFragmentDestroy();
    }

    private ArrayList<TLRPC.User> getContacts() {
        // Returns the controller's own list, so the adapter always reads current data;
        // contactsDidLoad is what tells the adapter it changed.
        return ContactsController.getInstance(currentAccount).contacts;
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("Contacts", R.string.Contacts));
        // As a tab the screen has no back arrow; shown on its own it gets one.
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
                View view;
                if (viewType == 0) {
                    menuCell = new MenuCell(parent.getContext());
                    // Listeners match the menu's entries by index, and the third entry gets null.
                    menuCell.setOnClickListener(new View.OnClickListener[]{
                            v -> presentFragment(new ContactApplyActivity()),
                            v -> {
                                Bundle args = new Bundle();
                                args.putBoolean("groups_only", true);
                                presentFragment(new DialogsActivity(args));
                            },
                            null,
                            v -> presentFragment(new QrcodeActivity())});
                    view = menuCell;
                } else {
                    // Contact rows have no indent and no add button.
                    view = new UserCell(parent.getContext(), 0, 0, false, false);
                }
                view.setLayoutParams(new RecyclerView.LayoutParams(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                if (position == 0) {
                    // The badge value is read from SharedConfig each time the menu row is bound.
                    menuCell.setValue(0, SharedConfig.unHandleCount);
                    return;
                }
                // Example: with contacts [A, B], position 1 shows A and position 2 shows B.
                TLRPC.User user = getContacts().get(position - 1);
                // The status line is the formatted username, or empty when the contact has none.
                String status = TextUtils.isEmpty(user.username) ? null : LocaleController.formatString("UsernameFormat", R.string.UsernameFormat, user.username);
                ((UserCell) holder.itemView).setData(user, UserObject.getUserName(user), status, 0);
            }

            @Override
            public int getItemCount() {
                // The +1 is the menu row, so the list always has at least one item, even with no
                // contacts.
                return getContacts().size() + 1;
            }

            @Override
            public int getItemViewType(int position) {
                return position == 0 ? 0 : 1;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((view, position) -> {
            // Position 0 is the menu, which handles its own entries.
            if (position > 0) {
                Bundle args = new Bundle();
                args.putInt("user_id", getContacts().get(position - 1).id);
                presentFragment(new ProfileActivity(args));
            }
        });
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        emptyView = new TextView(context);
        emptyView.setText(LocaleController.getString("NoContacts", R.string.NoContacts));
        emptyView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Centred over the list; the menu row still shows behind it.
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        // Covers contacts that were already loaded before the view was built.
        updateEmptyView();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both loads are requested on every resume, and their results arrive by notification.
        ContactsController.getInstance(currentAccount).loadContacts();
        ContactsController.getInstance(currentAccount).loadPendingRequestsCount();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // menuCell stays null until the menu row is first created, so the badge update waits for
        // it.
        if (id == NotificationCenter.tabBadgesChanged && menuCell != null) {
            menuCell.setValue(0, SharedConfig.unHandleCount);
        } else if (id == NotificationCenter.contactsDidLoad && adapter != null) {
            // The whole list is redrawn, since contacts may have been added, removed or reordered.
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    private void updateEmptyView() {
        emptyView.setVisibility(getContacts().isEmpty() ? View.VISIBLE : View.GONE);
    }
}
