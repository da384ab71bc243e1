/*
 * Shows the account's invite codes in a pull-to-refresh list that loads 100 rows per page, and
 * lets the user buy more codes through a bottom dialog. Each list page is requested with the
 * "getMyInviteCodes" API method and parsed on the network callback thread. The result is then
 * merged into the shared data list on the UI thread, and the refresh and load-more states are set
 * from the page size. The "getUnUsedInvite" result is kept in mGoods, which gives the unit price
 * and the upper limit for the dialog's counter. "Pay now" asks for payment options for the current
 * count and opens PaymentActivity, and a paymentFinished notification reloads page one.
 */
package org.telegram.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.zhifeiji.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.android.exoplayer2.util.Log;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.telegram.common.model.CommonResp;
import org.telegram.common.model.InviteCodeGoodsVo;
import org.telegram.common.model.InviteCodeListResp;
import org.telegram.common.model.InviteCodeVo;
import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.pay.PaymentInfo;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/**
 * Registers for paymentFinished for as long as the fragment exists, so the list refreshes after a
 * purchase made in a fragment it opened.
 */
public class InviteCodeActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private SmartRefreshLayout refreshLayout;

    /**
     * Rows the adapter shows, in server order. Loading page one replaces the contents, and each
     * later page is appended. The load-more page number is also derived from its size.
     */
    private List<InviteCodeVo> data = new ArrayList<>();

    /**
     * Binds each row by the child index fixed in createInviteCodeView, so the two must keep the
     * same child order.
     */
    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(createInviteCodeView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Children: 0 code, 1 copy button, 2 status, 3 create time, 4 divider
            FrameLayout itemView = (FrameLayout) holder.itemView;
            // Only the last row hides its divider. It uses INVISIBLE rather than GONE, so every
            // row keeps the same layout.
            itemView.getChildAt(4).setVisibility(position < data.size() - 1 ? View.VISIBLE : View.INVISIBLE);

            InviteCodeVo vo = data.get(position);

            TextView tv = (TextView) itemView.getChildAt(0);
            tv.setText(vo.inviteCode);

            tv = (TextView) itemView.getChildAt(2);
            // An isUsed of 0 means unused. Any other value shows the used text filled with
            // invitedUserName.
            if (vo.isUsed == 0) {
                tv.setText(LocaleController.getString("Unused", R.string.Unused));
            } else {
                tv.setText(LocaleController.formatString("UsedFormat", R.string.UsedFormat, vo.invitedUserName));
            }

            tv = (TextView) itemView.getChildAt(3);
            tv.setText(vo.createTime);

            // Replaces the empty listener set in createInviteCodeView. It is set again on every
            // bind, so a recycled row copies the code of the row it now shows.
            itemView.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidUtilities.addToClipboard(vo.inviteCode);
                    ToastUtils.showShort(LocaleController.getString("CopySuccess", R.string.CopySuccess));
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    };

    /**
     * Builds one 75dp white row. The views are added at explicit indices 0 to 4, which
     * onBindViewHolder relies on: the code at the top left, the copy button at the top right, the
     * status at the bottom left, the creation time at the bottom right, and a 1px divider inset
     * 18dp from the left.
     */
    private static View createInviteCodeView(Context context) {
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(Color.WHITE);
        // Converts 75dp into pixels because RecyclerView.LayoutParams takes pixels, while
        // LayoutHelper takes dp values.
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, context.getResources().getDisplayMetrics());
        layout.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));

        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setGravity(Gravity.BOTTOM | Gravity.START);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGreenText));
        layout.addView(textView, 0, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, 21, Gravity.TOP | Gravity.START, 18, 16, 0, 0));

        textView = new TextView(context);
        textView.setBackground(Theme.createSimpleSelectorRoundRectDrawable(21, Color.parseColor("#FFF6F6F6"), Theme.getColor(Theme.key_windowBackgroundWhiteGrayText)));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setText(LocaleController.getString("Copy", R.string.Copy));
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView, 1, LayoutHelper.createFrame(48, 21, Gravity.END | Gravity.TOP, 0, 16, 16, 0));
        // Left empty here. onBindViewHolder replaces it with a listener that copies the bound
        // code.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        layout.addView(textView, 2, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START, 18, 0, 0, 16));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        layout.addView(textView, 3, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END, 0, 0, 16, 16));

        View view = new View(context);
        view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayLine));
        layout.addView(view, 4, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM | Gravity.END, 18, 0, 0, 0));

        return layout;
    }

    @Override
    public boolean onFragmentCreate() {
        // Paired with the removal in onFragmentDestroy, so the observer never outlives the
        // fragment.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.paymentFinished);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.paymentFinished);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        // An id of -1 closes the fragment. No other menu ids are handled.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        actionBar.setTitle(LocaleController.getString("MyInviteCode", R.string.MyInviteCode));

        FrameLayout layout = new FrameLayout(context);
        fragmentView = layout;
        layout.setBackgroundColor(Color.WHITE);

        refreshLayout = new SmartRefreshLayout(context);
        refreshLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        // The 60dp bottom margin keeps the list clear of the buy button, which is 48dp tall and
        // sits 8dp above the bottom edge.
        layout.addView(refreshLayout, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 0, 0, 60));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh always reloads page one at the same fixed page size that
                // load-more uses.
                getInviteCodeList(1, 100);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The next page is derived from how many rows are already loaded. For example, 100
                // rows give page 2, and 250 rows give 250/100+1 = 3.
                int pageNo = data.size() / 100 + 1;
                int pageSize = 100;
                getInviteCodeList(pageNo, pageSize);
            }
        });
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()), 0, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        refreshLayout.addView(recyclerView);

        TextView buyBtn = new TextView(context);
        buyBtn.setText(LocaleController.getString("BuyInviteCode", R.string.BuyInviteCode));
        // The button is drawn with the active theme's accent color, and the green text color is
        // used for its selector state.
        buyBtn.setBackground(Theme.createSimpleSelectorRoundRectDrawable(8, Theme.getActiveTheme().getAccent(false).accentColor, Theme.getColor(Theme.key_windowBackgroundWhiteGreenText)));
        buyBtn.setGravity(Gravity.CENTER);
        buyBtn.setTextColor(Color.WHITE);
        buyBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        buyBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        layout.addView(buyBtn, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 48, Gravity.BOTTOM, 8, 8, 8, 8));
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the goods info has not arrived yet or has no codes left, it is fetched with
                // query set to true. On success that opens the dialog itself.
                if (mGoods != null && mGoods.inviteCount > 0) {
                    showBuyDialog(getParentActivity());
                } else {
                    getInviteCodeGoods(true);
                }
            }
        });

        // Loads the first page, and preloads goods quietly with query set to false. A failed
        // preload shows no toast and leaves mGoods unchanged.
        getInviteCodeList(1, 100);
        getInviteCodeGoods(false);
        return layout;
    }

    /**
     * Both gestures are disabled while a request is in flight, so a refresh and a load-more cannot
     * overlap. On the UI thread the response re-enables refresh only. setInviteCodeList turns
     * load-more back on, and only when a full page arrived.
     */
    private void getInviteCodeList(int pageNo, int pageSize) {
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        TLRPC.TL_hilamg_api req = new TLRPC.TL_hilamg_api();
        req.method = "getMyInviteCodes";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("pageNo", pageNo);
        jsonObject.put("pageSize", pageSize);
        req.body = jsonObject.toJSONString();
        // RequestFlagFailOnServerErrors sends server failures to the error argument, which
        // parseInviteCodeList turns into a toast.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                // Parses on the network callback thread. Only the resulting list, or null, is
                // carried into the UI-thread runnable.
                List<InviteCodeVo> inviteCodeList = parseInviteCodeList(response, error);

                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setEnableRefresh(true);
                        // Only a page-one request belongs to a pull-to-refresh, so only that
                        // request finishes the refresh animation. Later pages are finished in
                        // setInviteCodeList.
                        if (pageNo == 1) {
                            refreshLayout.finishRefresh();
                        }
                        setInviteCodeList(pageNo, pageSize, inviteCodeList);
                    }
                });
            }
        }, ConnectionsManager.RequestFlagFailOnServerErrors);
    }

    /**
     * Returns the parsed rows, or null after showing a toast. The toast uses the error text, the
     * response msg, or the generic unknown-error text. A code of 0 with no data or no list also
     * falls through to the unknown-error toast.
     */
    private List<InviteCodeVo> parseInviteCodeList(TLObject response, TLRPC.TL_error error) {
        if (error != null) {
            if (!TextUtils.isEmpty(error.text)) {
                ToastUtils.showShort(error.text);
            } else {
                ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
            }
            return null;
        }

        if (response instanceof TLRPC.TL_dataJSON) {
            String jsonStr = ((TLRPC.TL_dataJSON) response).data;
            if (!TextUtils.isEmpty(jsonStr)) {
                InviteCodeListResp resp = JSON.parseObject(jsonStr, InviteCodeListResp.class);
                // A code of 0 means success. For any other code the server's msg is shown when
                // present, and nothing is shown otherwise.
                if (resp.code == 0) {
                    if (resp.data != null && resp.data.list != null) {
                        return resp.data.list;
                    }
                } else {
                    if (!TextUtils.isEmpty(resp.msg)) {
                        ToastUtils.showShort(resp.msg);
                    }
                    return null;
                }
            }
        }
        ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
        return null;
    }

    /**
     * Merges one page into data. A null or empty list leaves data and the adapter untouched, so a
     * failed refresh keeps the rows already shown.
     */
    private void setInviteCodeList(int pageNo, int pageSize, List<InviteCodeVo> list) {
        if (list != null && !list.isEmpty()) {
            if (pageNo == 1) {
                // When page one has the same size as the current data, the rows are rebound in
                // place with a range change rather than a full dataset change.
                boolean reuse = data.size() == list.size();
                data.clear();
                data.addAll(list);
                if (reuse) {
                    adapter.notifyItemRangeChanged(0, data.size());
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Later pages are appended and the new range is announced. The old last row is rebound so
                // that its divider shows.
                int prevSize = data.size();
                data.addAll(list);
                adapter.notifyItemRangeInserted(prevSize, list.size());
                // Rebinds the row that was last before the append. For example, with 100 rows the
                // new rows are inserted from 100 on, and row 99 is rebound so its divider becomes
                // visible.
                adapter.notifyItemChanged(prevSize - 1);
            }
        }

        // A short or missing page ends paging. For example, 40 rows against a page size of 100
        // keeps load-more disabled, and on a later page the footer is set to no more data.
        if ((list == null || list.isEmpty()) || list.size() < pageSize) {
            if (pageNo > 1) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            // Only a full page re-enables load-more, since another page may follow.
            refreshLayout.setEnableLoadMore(true);
            if (pageNo > 1) {
                refreshLayout.finishLoadMore();
            }
        }
    }

    /**
     * Last goods info from "getUnUsedInvite". It supplies inviteCount as the counter's upper limit
     * and inviteCodePrice as the unit price. It stays null until a request succeeds.
     */
    private InviteCodeGoodsVo mGoods;

    /**
     * The query flag separates a user tap from the quiet preload. Only a query shows error toasts,
     * the no-codes-left toast, or opens the dialog after success.
     */
    private void getInviteCodeGoods(boolean query) {
        TLRPC.TL_hilamg_api req = new TLRPC.TL_hilamg_api();
        req.method = "getUnUsedInvite";
        JSONObject jsonObject = new JSONObject();
        req.body = jsonObject.toJSONString();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                if (error != null) {
                    // A failed quiet preload is dropped without a toast.
                    if (query) {
                        if (!TextUtils.isEmpty(error.text)) {
                            ToastUtils.showShort(error.text);
                        } else {
                            ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                        }
                    }
                    return;
                }

                if (response instanceof TLRPC.TL_dataJSON) {
                    String jsonStr = ((TLRPC.TL_dataJSON) response).data;
                    Log.e("yong", jsonStr);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        // A TypeReference is used so that fastjson parses data into
                        // InviteCodeGoodsVo and not into a generic map.
                        CommonResp<InviteCodeGoodsVo> resp = JSON.parseObject(jsonStr, new TypeReference<CommonResp<InviteCodeGoodsVo>>() {
                        });
                        if (resp != null) {
                            if (resp.code == 0 && resp.data != null) {
                                // mGoods is stored even when inviteCount is 0. The buy button then
                                // asks again instead of opening the dialog.
                                mGoods = resp.data;
                                if (mGoods.inviteCount > 0) {
                                    if (query) {
                                        // The callback does not run on the UI thread, so the
                                        // dialog is shown through runOnUIThread.
                                        AndroidUtilities.runOnUIThread(() -> showBuyDialog(getParentActivity()));
                                    }
                                } else {
                                    if (query) {
                                        ToastUtils.showShort(LocaleController.getString("NoMoreInviteCode", R.string.NoMoreInviteCode));
                                    }
                                }
                                return;
                            }
                            if (query) {
                                String msg = resp.msg;
                                if (TextUtils.isEmpty(msg)) {
                                    msg = LocaleController.getString("UnknownError", R.string.UnknownError);
                                }
                                ToastUtils.showShort(msg);
                            }
                            return;
                        }
                    }
                }
                if (query) {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                }
            }
        });
    }

    /**
     * The number of codes to buy. It is shared by the counter buttons, the text watcher, the total
     * calculation and the payment request. It stays 0 until the dialog layout sets it to 1, and
     * because the dialog is reused it keeps its value between openings.
     */
    private int count;

    /**
     * Asks for payment options for count codes. The response is parsed as a JSON array of
     * PaymentInfo and filtered to the "wechat" and "alipay" pay types, compared without regard to
     * case.
     */
    private void getPaymentForm() {
        TLRPC.TL_hilamg_payments_getPaymentForm form = new TLRPC.TL_hilamg_payments_getPaymentForm();
        TLRPC.TL_hilamg_inputPaymentTypeInviteKey type = new TLRPC.TL_hilamg_inputPaymentTypeInviteKey();
        type.amount = count;
        form.type = type;
        ConnectionsManager.getInstance(currentAccount).sendRequest(form, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                if (error != null) {
                    if (!TextUtils.isEmpty(error.text)) {
                        ToastUtils.showShort(error.text);
                    } else {
                        ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                    }

                    return;
                }

                if (response instanceof TLRPC.TL_dataJSON) {
                    String jsonStr = ((TLRPC.TL_dataJSON) response).data;
                    Log.e("yong", jsonStr);
                    List<PaymentInfo> paymentInfos = JSON.parseArray(jsonStr, PaymentInfo.class);
                    if (paymentInfos != null && !paymentInfos.isEmpty()) {
                        ArrayList<PaymentInfo> paymentInfoList = new ArrayList<>();
                        for (PaymentInfo paymentInfo : paymentInfos) {
                            if ("wechat".equalsIgnoreCase(paymentInfo.paytype) || "alipay".equalsIgnoreCase(paymentInfo.paytype)) {
                                paymentInfoList.add(paymentInfo);
                            }
                        }
                        // Options of other types are dropped. If none remain, a toast is shown and
                        // the dialog stays open.
                        if (paymentInfoList.isEmpty()) {
                            ToastUtils.showShort(LocaleController.getString("NoAwailablePayment", R.string.NoAwailablePayment));
                        } else {
                            AndroidUtilities.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog is dismissed before PaymentActivity is pushed, so
                                    // the fragment opens without the dialog still showing.
                                    if(dialog != null) {
                                        dialog.dismiss();
                                    }
                                    Bundle args = new Bundle();
                                    args.putParcelableArrayList("payments", paymentInfoList);
                                    // Passes the displayed total as a string, for example "¥
                                    // 29.7". This needs the dialog layout to exist, because
                                    // totalText is created there.
                                    args.putString("cost", totalText.getText().toString());
                                    presentFragment(new PaymentActivity(args));
                                }
                            });
                        }

                    } else {
                        ToastUtils.showShort(LocaleController.getString("GetPaymentFailed", R.string.GetPaymentFailed));
                    }
                } else {
                    ToastUtils.showShort(LocaleController.getString("UnknownError", R.string.UnknownError));
                }
            }
        }, ConnectionsManager.RequestFlagFailOnServerErrors);
    }


    /**
     * Created on the first open and reused afterwards, so its views, countText and totalText are
     * built only once.
     */
    private Dialog dialog;

    /**
     * Callers reach this only after mGoods is set: the buy button checks it, and the query path
     * sets it first. setCountText depends on this when the layout is built.
     */
    private void showBuyDialog(Context context) {
        if (dialog == null) {
            dialog = new PayDialog(context);
        }
        dialog.show();
    }


    private class PayDialog extends Dialog {

        public PayDialog(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // requestFeature has to be called before any content is set on the window, so it comes
            // before setContentView.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(createDialogLayout(getContext()));
            // The transparent window background and full-screen size let the layout's dimmed
            // backdrop cover the whole screen, with the 300dp panel anchored to the bottom.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    private EditText countText;
    private TextView totalText;

    private View createDialogLayout(Context context) {
        FrameLayout layout = new FrameLayout(context);
        // Semi-transparent black backdrop behind the bottom panel.
        layout.setBackgroundColor(Color.parseColor("#7F000000"));

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setBackgroundResource(R.drawable.shape_white_top_corner_9dp);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        layout.addView(contentLayout, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 300, Gravity.BOTTOM));
        TextView titleText = new TextView(context);
        titleText.setText(LocaleController.getString("BuyInviteCode", R.string.BuyInviteCode));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleText.setTextColor(Color.BLACK);
        contentLayout.addView(titleText, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 16, 0, 0));

        FrameLayout frameLayout = new FrameLayout(context);
        contentLayout.addView(frameLayout, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 88));
        TextView tv = new TextView(context);
        tv.setText(LocaleController.getString("InviteCode", R.string.InviteCode));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.BOTTOM);
        frameLayout.addView(tv, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, 48, Gravity.TOP | Gravity.START, 16, 0, 0, 0));

        tv = new TextView(context);
        tv.setText(LocaleController.getString("InviteCodeUseLimit", R.string.InviteCodeUseLimit));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tv.setGravity(Gravity.TOP);
        frameLayout.addView(tv, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, 36, Gravity.BOTTOM | Gravity.START, 16, 4, 0, 0));

        frameLayout.addView(createCounterLayout(context), LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, 25, Gravity.BOTTOM | Gravity.END, 0, 0, 16, 15));

        View view = new View(context);
        view.setBackgroundColor(Theme.getColor(Theme.key_dialogGrayLine));
        view.setAlpha(0.25F);
        contentLayout.addView(view, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 1, Gravity.CENTER_HORIZONTAL, 16, 0, 16, 0));

        tv = new TextView(context);
        tv.setText(LocaleController.getString("Total", R.string.Total));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        contentLayout.addView(tv, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 30, 0, 0));

        totalText = new TextView(context);
        totalText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        totalText.setTextColor(Color.BLACK);
        totalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        contentLayout.addView(totalText, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 10, 0, 0));

        TextView submitBtn = new TextView(context);
        submitBtn.setText(LocaleController.getString("PayNow", R.string.PayNow));
        submitBtn.setGravity(Gravity.CENTER);
        submitBtn.setTextColor(Color.WHITE);
        submitBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        submitBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        submitBtn.setBackground(Theme.createSimpleSelectorRoundRectDrawable(8, Theme.getActiveTheme().getAccent(false).accentColor, Theme.getColor(Theme.key_windowBackgroundWhiteGreenText)));
        contentLayout.addView(submitBtn, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 48, Gravity.CENTER_HORIZONTAL, 8, 15, 8, 8));
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPaymentForm();
            }
        });

        ImageView closeBtn = new ImageView(context);
        closeBtn.setImageResource(R.mipmap.ic_close_circle);
        // A 260dp bottom margin with a 24dp height places the close button inside the top-right
        // corner of the 300dp panel rather than above it.
        layout.addView(closeBtn, LayoutHelper.createFrame(24, 24, Gravity.BOTTOM | Gravity.END, 0, 0, 16, 260));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // count starts at 0, so this step sets it to 1, fills countText and computes the first
        // total. It runs only when the layout is first built.
        modifyCount(1);
        return layout;
    }

    /**
     * Applies a +1 or -1 step. The result must stay above 0 and, once mGoods is known, must not
     * exceed inviteCount. For example, with inviteCount 5, a count of 5 plus 1 is ignored, and a
     * count of 1 minus 1 is ignored as well.
     */
    private void modifyCount(int offset) {
        if (count + offset > 0) {
            if (mGoods != null) {
                if ((count + offset) > mGoods.inviteCount) {
                    return;
                }
            }
            count += offset;
            // Setting the text also runs the text watcher, which parses the same value back into
            // count and recomputes the total.
            countText.setText(String.valueOf(count));
            countText.setSelection(countText.getText().length());
            setCountText();
        }
    }

    /**
     * Works in cents, so a whole amount prints without decimals. For example, a price of 9.9 with
     * count 3 gives 990 times 3 = 2970 and "¥ 29.7", while a price of 10 with count 2 gives 2000
     * and "¥ 20".
     */
    private void setCountText() {
        // Price is computed in cents to avoid fractional output for whole amounts
        int val = Math.round(100 * mGoods.inviteCodePrice);
        val *= count;

        String totalStr;
        if (val % 100 == 0) {
            totalStr = "¥ " + (val / 100);
        } else {
            totalStr = "¥ " + (val / 100f);
        }

        SpannableString spannable = new SpannableString(totalStr);
        // The span starts at index 2, just after the "¥ " prefix, so only the amount is enlarged
        // by 1.2 times.
        spannable.setSpan(new RelativeSizeSpan(1.2f), 2, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalText.setText(spannable);
    }

    /**
     * Builds the minus button, divider, count field, divider and plus button in a row at least
     * 90dp wide. The buttons change count through modifyCount.
     */
    private View createCounterLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, metrics);
        layout.setMinimumWidth(width);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundResource(R.drawable.shape_rectangle_corner_stroke_gray);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
        ImageView subBtn = new ImageView(context);
        subBtn.setPadding(padding, padding, padding, padding);
        subBtn.setImageResource(R.drawable.ic_baseline_remove_24);
        layout.addView(subBtn, LayoutHelper.createLinear(25, 25));
        subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyCount(-1);
            }
        });

        View view = new View(context);
        view.setBackgroundColor(Color.parseColor("#FF999999"));
        layout.addView(view, LayoutHelper.createLinear(1, LayoutParams.MATCH_PARENT));

        countText = new EditText(context);
        countText.setSelection(countText.getText().length());
        countText.setTextColor(Color.BLACK);
        countText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        countText.setBackground(null);
        countText.setGravity(Gravity.CENTER);
        countText.setPadding(0, 0, 0, 0);
        countText.setMaxLines(1);
        countText.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(countText, LayoutHelper.createLinear(0, LayoutParams.MATCH_PARENT, 1.0F));
        countText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // Empty or non-digit text resets both the field and count to 1. Setting "1" runs
                // this watcher again, which then takes the digit branch.
                if (TextUtils.isEmpty(text) || !text.matches("\\d+")) {
                    count = 1;
                    countText.setText("1");
                    countText.setSelection(countText.getText().length());
                    setCountText();
                } else {
                    int val = Integer.parseInt(text);
                    if (val <= 0) {
                        val = 1;
                    }
                    if (mGoods != null) {
                        // A value above inviteCount returns early, leaving count and the total as
                        // they were while the field shows the larger number.
                        if (val > mGoods.inviteCount) {
                            return;
                        }
                    }
                    count = val;
                    setCountText();
                }
            }
        });
        // Disabled, so the field only changes through the plus and minus buttons. The watcher
        // still runs on each setText.
        countText.setEnabled(false);

        view = new View(context);
        view.setBackgroundColor(Color.parseColor("#FF999999"));
        layout.addView(view, LayoutHelper.createLinear(1, LayoutParams.MATCH_PARENT));

        ImageView addBtn = new ImageView(context);
        addBtn.setPadding(padding, padding, padding, padding);
        addBtn.setImageResource(R.drawable.ic_baseline_add_24);
        layout.addView(addBtn, LayoutHelper.createLinear(25, 25));
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyCount(1);
            }
        });
        return layout;
    }


    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // After a finished payment, page one is reloaded so newly bought codes appear. Page one
        // replaces data instead of being appended.
        if (id == NotificationCenter.paymentFinished) {
            getInviteCodeList(1,100);
        }
    }
}
