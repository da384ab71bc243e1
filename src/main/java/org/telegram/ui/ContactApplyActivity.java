/*
 * Shows the incoming contact requests for the current account and fetches them again from the
 * server on every resume. onResume calls getContactApply, which sends the request. The reply is
 * moved to the UI thread through onContactsResponse and applyContactsResponse. There the list is
 * replaced, each requesting user is registered with MessagesController, the stored unhandled count
 * is reset and the adapter is refreshed. The adapter reads applyList directly and lays out contact
 * rows with dividers between them. Each row's button is picked from the request's status, and only
 * status 2 rows open ImportContactActivity.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.zhifeiji.R;

import java.util.ArrayList;
import java.util.List;

import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Cells.DividerCell;
import org.telegram.ui.Cells.UserCell;
import org.telegram.ui.Components.RecyclerListView;

/**
 * 新的联系人
 */
public class ContactApplyActivity extends BaseFragment {
    /**
     * Built in createView, where applyAdapter is attached to it.
     */
    private RecyclerListView listView;
    /**
     * Holds the requests from the latest successful reply. Each fetch clears and refills it on the
     * UI thread, and the adapter reads it with no copy.
     */
    private List<TLRPC.TL_hilamg_Contact> applyList = new ArrayList<>();

    /**
     * Even positions are contact rows and odd positions are dividers. With 3 requests there are 5
     * rows: contacts at 0, 2 and 4 read applyList entries 0, 1 and 2 through position / 2, and
     * dividers sit at 1 and 3.
     */
    private RecyclerView.Adapter applyAdapter = new RecyclerView.Adapter() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = null;
            // View type 1, the odd positions, gets a DividerCell. Every other type gets a UserCell
            // whose add button is styled at bind time.
            if (viewType == 1) {
                view = new DividerCell(parent.getContext());
                return new RecyclerView.ViewHolder(view) {
                };
            } else {
                view = new UserCell(parent.getContext(), 0, 0, false, true);
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        // Contact rows get the user, the first name and the request text. Divider rows only get
        // their padding set.
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                UserCell userCell = (UserCell) holder.itemView;
                final TLRPC.TL_hilamg_Contact applyContact = applyList.get(position / 2);
                final TLRPC.User user = applyContact.user;
                final String content = applyContact.content;
                TextView addButton = userCell.getAddButton();
                // Status 0 shows a grey "HasAdd" label, 1 a grey "WaitAccept" label, and 2 a blue
                // "View" button. The click listener is set to null for 0 and 1 because a recycled
                // cell may still hold the handler bound for an earlier status 2 row.
                if (applyContact.status == 0) {
                    addButton.setBackgroundColor(Color.WHITE);
                    addButton.setTextColor(Color.parseColor("#828282"));
                    addButton.setText(LocaleController.getString("HasAdd", R.string.HasAdd));
                    addButton.setOnClickListener(null);
                } else if (applyContact.status == 2) {
                    addButton.setBackgroundResource(R.drawable.selector_blue_corner_4dp);
                    addButton.setTextColor(Color.WHITE);
                    addButton.setText(LocaleController.getString("View", R.string.View));
                    addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens ImportContactActivity for the requesting user, with
                            // wait_accept set and the request's message passed as apply_info.
                            Bundle args = new Bundle();
                            args.putInt("user_id", user.id);
                            args.putBoolean("wait_accept", true);
                            args.putString("apply_info", applyContact.content);
                            ImportContactActivity importActivity = new ImportContactActivity(args);
                            presentFragment(importActivity);
                        }
                    });
                } else if (applyContact.status == 1) {
                    addButton.setBackgroundColor(Color.WHITE);
                    addButton.setTextColor(Color.parseColor("#828282"));
                    addButton.setText(LocaleController.getString("WaitAccept", R.string.WaitAccept));
                    addButton.setOnClickListener(null);
                }
                // A null or empty request message falls back to the localized "PleaseAccept" text.
                String addContent = content;
                if (TextUtils.isEmpty(addContent)) {
                    addContent = LocaleController.getString("PleaseAccept", R.string.PleaseAccept);
                }
                userCell.setData(user, UserObject.getFirstName(user), addContent, 0);
            } else {
                // Indents the divider 60dp from the start and keeps its existing top and bottom
                // padding.
                DividerCell divider = (DividerCell) holder.itemView;
                divider.setPadding(AndroidUtilities.dp(60), divider.getPaddingTop(), 0, divider.getPaddingBottom());
            }
        }

        // Without the isEmpty check an empty list would give -1. A single request gives one row
        // and no divider.
        @Override
        public int getItemCount() {
            // contacts interleaved with dividers
            return applyList.isEmpty() ? 0 : applyList.size() * 2 - 1;
        }

        // Must agree with onCreateViewHolder and onBindViewHolder: 0 means a contact row and 1
        // means a divider.
        @Override
        public int getItemViewType(int position) {
            return position % 2;
        }
    };

    @Override
    public View createView(Context context) {
        // The back arrow (menu id -1) closes the fragment. The content is a FrameLayout holding
        // the request list.
        actionBar.setTitle(LocaleController.getString("NewContact", R.string.NewContact));
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        fragmentView = new FrameLayout(context);
        FrameLayout contentView = (FrameLayout) fragmentView;
        listView = new RecyclerListView(context);
        contentView.addView(listView);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(applyAdapter);
        return fragmentView;
    }


    /**
     * Refetches on every resume, so statuses changed after visiting ImportContactActivity appear
     * on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        getContactApply();
    }

    private void getContactApply() {
        final TLRPC.Tl_hilamg_getRequestContacts getContacts = new TLRPC.Tl_hilamg_getRequestContacts();
        // Asks for the requests tied to the current account's own client user id. The reply
        // arrives in onContactsResponse.
        getContacts.userId = UserConfig.getInstance(currentAccount).clientUserId;
        getConnectionsManager().sendRequest(getContacts, (object, error) -> onContactsResponse(object, error), 6);
    }

    private void onContactsResponse(final TLObject object, final TLRPC.TL_error error) {
        // Posts the result to the UI thread before applyList or the adapter are touched.
        AndroidUtilities.runOnUIThread(() -> applyContactsResponse(error, object));
    }

    private void applyContactsResponse(TLRPC.TL_error error, TLObject object) {
        // On failure the current list stays as it is, and a toast shows the server's error text,
        // or "ApplyFailed" when that text is empty.
        if (error != null) {
            String message = error.text;
            ToastUtils.showShort(TextUtils.isEmpty(message) ? LocaleController.getString("ApplyFailed", R.string.ApplyFailed) : message);
        } else {
            final TLRPC.TL_hilamg_requestContacts res = (TLRPC.TL_hilamg_requestContacts) object;
            // A successful load resets the stored unhandled count to 0 before the list is
            // replaced.
            SharedConfig.setUnhandleCount(0);
            applyList.clear();
            applyList.addAll(res.requestContacts);
            for (TLRPC.TL_hilamg_Contact dataBean : applyList) {
                // Registers each requesting user with the current account's MessagesController.
                MessagesController.getInstance(currentAccount).putUser(dataBean.user, false);
            }
            applyAdapter.notifyDataSetChanged();
        }
    }

}
