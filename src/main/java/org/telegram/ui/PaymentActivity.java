/*
 * Shows a payment screen with the amount from the Bundle and one row for each payment type
 * ("wechat" or "alipay") found in the payment list, then runs the chosen payment SDK on a
 * background handler thread. An Alipay result is checked on that thread and, if it succeeds,
 * reported to the server through sendPayment. A WeChat payment is reported when a paymentFinished
 * notification arrives. The fragment observes that notification between onFragmentCreate and
 * onFragmentDestroy, and destroy also stops the worker looper. A successful server reply posts
 * paymentFinished for the current account and closes the screen.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import chat.zhifeiji.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.google.android.exoplayer2.util.Log;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

import org.telegram.common.ErrorHandler;
import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.pay.AlipayResp;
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

public class PaymentActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Entries are matched by their paytype string. For each type, only the first matching entry is
     * used: its token goes to the SDK and its id is sent as out_trade_no.
     */
    private ArrayList<PaymentInfo> paymentInfoList;
    /**
     * Must be at least two characters long, because setAmountText starts a span at index 2.
     */
    private String cost;
    private TextView amountText;
    /**
     * 1 selects WeChat and 2 selects Alipay. The default of 1 matches the WeChat row being drawn
     * with the tick in createView.
     */
    private int payType = 1;
    private TextView wechatType, alipayType;
    /**
     * Created on the first WeChat payment and reused for later ones.
     */
    IWXAPI api;
    /**
     * Bound to the "pay" HandlerThread that goToPay creates on first use. It stays null until the
     * first tap, which is why destroy checks it.
     */
    private Handler handler;

    public PaymentActivity(Bundle args) {
        // createView and every payment method iterate this list, so the Bundle must carry it under
        // "payments".
        paymentInfoList = args.getParcelableArrayList("payments");
        cost = args.getString("cost");
    }

    @Override
    public boolean onFragmentCreate() {
        // Registered on the global instance; didReceivedNotification treats the notification as a
        // completed WeChat payment.
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.paymentFinished);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.paymentFinished);
        if (handler != null) {
            // quitSafely still runs messages that were already due, so a payment posted just
            // before destroy can still run.
            handler.getLooper().quitSafely();
        }
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setTitle(LocaleController.getString("Payment", R.string.Payment));
        actionBar.setCastShadows(false);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button set up with the BackDrawable above.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        fragmentView = linearLayout;

        amountText = new TextView(context);
        amountText.setTextSize(17);
        amountText.setTextColor(Color.BLACK);
        amountText.setGravity(Gravity.CENTER);
        amountText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        linearLayout.addView(amountText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 56, 0, 0));

        TextView textView = new TextView(context);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        textView.setText(LocaleController.getString("PayAmountLabel", R.string.PayAmountLabel));
        linearLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 14, 0, 0));

        textView = new TextView(context);
        textView.setTextSize(14);
        textView.setText(LocaleController.getString("SelectPayType", R.string.SelectPayType));
        linearLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16f, 76f, 0f, 14f));

        int padding = AndroidUtilities.dp(20);
        int padding2 = AndroidUtilities.dp(32);
        wechatType = new TextView(context);
        wechatType.setTextSize(14);
        wechatType.setGravity(Gravity.CENTER_VERTICAL);
        wechatType.setCompoundDrawablePadding(AndroidUtilities.dp(8));
        wechatType.setText(LocaleController.getString("Wechat", R.string.Wechat));
        // Starts checked and the Alipay row starts unchecked, matching the initial payType of 1.
        setDrawable(wechatType, R.drawable.ic_wechat, true);
        wechatType.setPadding(padding, 0, padding2, 0);
        wechatType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPayType(1);
            }
        });
        linearLayout.addView(wechatType, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64, Gravity.CENTER));
        // All option rows and their dividers start hidden; the loop at the end of createView
        // reveals only the types present in the list.
        wechatType.setVisibility(View.GONE);

        View divider0 = new View(context);
        divider0.setBackgroundColor(Theme.getColor("divider"));
        linearLayout.addView(divider0, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, 16f, 0f, 0f, 0f));
        divider0.setVisibility(View.GONE);

        alipayType = new TextView(context);
        alipayType.setTextSize(14);
        alipayType.setGravity(Gravity.CENTER_VERTICAL);
        alipayType.setCompoundDrawablePadding(AndroidUtilities.dp(8));
        alipayType.setText(LocaleController.getString("Alipay", R.string.Alipay));
        setDrawable(alipayType, R.drawable.ic_alipay, false);
        alipayType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPayType(2);
            }
        });
        alipayType.setPadding(padding, 0, padding2, 0);
        linearLayout.addView(alipayType, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64, Gravity.CENTER));
        alipayType.setVisibility(View.GONE);

        View divider1 = new View(context);
        divider1.setBackgroundColor(Theme.getColor("divider"));
        linearLayout.addView(divider1, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, 16f, 0f, 0f, 0f));
        divider1.setVisibility(View.GONE);

        TextView button = new TextView(context);
        button.setText(LocaleController.getString("Payment", R.string.Payment));
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Rounded 4dp selector that uses the theme accent color normally and the green text color
        // as its second state.
        button.setBackgroundDrawable(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(4), Theme.getActiveTheme().getAccent(false).accentColor, Theme.getColor("windowBackgroundWhiteGreenText")));
        button.setPadding(AndroidUtilities.dp(34), 0, AndroidUtilities.dp(34), 0);
        linearLayout.addView(button, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 42, Gravity.CENTER_HORIZONTAL, 10, 48, 10, 20));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPay();
            }
        });

        setAmountText();

        // Each entry reveals its row and the divider under it. Duplicate entries of one type
        // simply set the same views visible again, and unknown types are ignored.
        for (int i = 0; i < paymentInfoList.size(); i++) {
            if ("wechat".equals(paymentInfoList.get(i).paytype)) {
                wechatType.setVisibility(View.VISIBLE);
                divider0.setVisibility(View.VISIBLE);
            } else if ("alipay".equals(paymentInfoList.get(i).paytype)) {
                alipayType.setVisibility(View.VISIBLE);
                divider1.setVisibility(View.VISIBLE);
            }
        }
        return fragmentView;
    }

    private void goToPay() {
        // The payment SDK calls block, so they run on a background thread
        if (handler == null) {
            // The thread is created once and reused, so repeated taps queue payments one after
            // another on the same looper.
            HandlerThread handlerThread = new HandlerThread("pay");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // payType is read when the task runs, not when the button is tapped.
                if (payType == 2) {
                    payByAlipay();
                } else if (payType == 1) {
                    payByWechat();
                }
            }
        });
    }

    private void payByWechat() {
        // If WeChat has no launch intent, a toast is shown and nothing is sent.
        if (!checkAppInstalledFirst("com.tencent.mm", LocaleController.getString("WechatNotInstalled", R.string.WechatNotInstalled))) {
            return;
        }
        for (int i = 0; i < paymentInfoList.size(); i++) {
            PaymentInfo info = paymentInfoList.get(i);
            if ("wechat".equals(info.paytype)) {
                if (api == null) {
                    api = WXAPIFactory.createWXAPI(getParentActivity().getApplicationContext(), "YOUR_WECHAT_APP_ID");
                }
                // The token is JSON whose fields fastjson maps onto PayReq. sendReq only hands off
                // to WeChat; the outcome comes back later as a paymentFinished notification.
                PayReq req = JSON.parseObject(info.token, PayReq.class);
                api.sendReq(req);
                break;
            }
        }
    }

    /**
     * Treats a package as installed only when it has a launch intent. Any exception is logged and
     * counts as not installed, and the tips text is then shown as a toast.
     */
    private boolean checkAppInstalledFirst(String packageName, String tips) {
        boolean installed = false;
        try {
            installed = getParentActivity().getPackageManager().getLaunchIntentForPackage(packageName) != null;
        } catch (Throwable e) {
            FileLog.e(e);
        }
        if (!installed) {
            ToastUtils.showShort(tips);
            return false;
        }
        return true;
    }

    private void payByAlipay() {
        if (!checkAppInstalledFirst("com.eg.android.AlipayGphone", LocaleController.getString("AlipayNotInstalled", R.string.AlipayNotInstalled))) {
            return;
        }
        for (int i = 0; i < paymentInfoList.size(); i++) {
            PaymentInfo info = paymentInfoList.get(i);
            if ("alipay".equals(info.paytype)) {
                PayTask alipay = new PayTask(getParentActivity());
                // payV2 blocks this worker thread until the user leaves Alipay, with the loading
                // indicator enabled by the second argument. This is why goToPay posts the work off
                // the UI thread.
                Map<String, String> result = alipay.payV2(info.token, true);
                Log.e("payment", JSON.toJSONString(result));
                // Only a resultStatus of "9000" leads to parsing the nested "result" JSON. That
                // JSON's response code must then equal "10000" before its trade_no is reported to
                // the server.
                if (result != null && "9000".equals(result.get("resultStatus"))) {
                    AlipayResp resp = JSON.parseObject(result.get("result"), AlipayResp.class);
                    // A missing body or missing response object falls back to the generic
                    // unknown-payment message.
                    if (resp == null || resp.alipay_trade_app_pay_response == null) {
                        ToastUtils.showShort(LocaleController.getString("PaymentUnknown", R.string.PaymentUnknown));
                    } else if (!"10000".equals(resp.alipay_trade_app_pay_response.code)) {
                        if (!TextUtils.isEmpty(resp.alipay_trade_app_pay_response.msg)) {
                            ToastUtils.showShort(resp.alipay_trade_app_pay_response.msg);
                        } else {
                            ToastUtils.showShort(LocaleController.getString("PaymentUnknown", R.string.PaymentUnknown));
                        }
                    } else {
                        sendPayment("alipay", resp.alipay_trade_app_pay_response.trade_no);
                    }
                } else if (result != null && !TextUtils.isEmpty(result.get("memo"))) {
                    ToastUtils.showShort(result.get("memo"));
                } else {
                    ToastUtils.showShort(LocaleController.getString("PaymentUnknown", R.string.PaymentUnknown));
                }
                break;
            }
        }
    }

    /**
     * Returns early when the type is unchanged. Otherwise both rows are redrawn so that only the
     * selected one shows the tick, for example going from 1 to 2 moves the tick from WeChat to
     * Alipay.
     */
    private void setPayType(int type) {
        if (payType == type) {
            return;
        }
        payType = type;
        setDrawable(wechatType, R.drawable.ic_wechat, payType == 1);
        setDrawable(alipayType, R.drawable.ic_alipay, payType == 2);
    }

    /**
     * The left icon keeps its intrinsic size and the right marker is forced to 16dp square.
     * setCompoundDrawables replaces all four slots, so top and bottom drawables are cleared.
     */
    private void setDrawable(TextView button, int res, boolean ischeck) {
        Drawable left = button.getResources().getDrawable(res);
        left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
        Drawable right = button.getResources().getDrawable(ischeck ? R.drawable.ic_circle_tick : R.drawable.ic_circle_gray);
        int size = AndroidUtilities.dp(16);
        right.setBounds(0, 0, size, size);
        button.setCompoundDrawables(left, null, right, null);
    }

    private void setAmountText() {
        SpannableString string = new SpannableString(cost);
        // Everything from index 2 to the end is drawn at twice the 17sp base size. For example,
        // with "ab123" the "ab" stays at 17sp and "123" renders at 34sp.
        string.setSpan(new RelativeSizeSpan(2.0f), 2, string.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        amountText.setText(string);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Any paymentFinished notification reports a WeChat payment with an empty trade number,
        // whatever its args are.
        if (NotificationCenter.paymentFinished == id) {
            sendPayment("wechat", "");
        }
    }

    /**
     * The server matches the payment through out_trade_no from the list entry and trade_no from
     * the SDK. For example, an entry with id "7" and trade number "T1" sends
     * {"out_trade_no":"7","trade_no":"T1"}.
     */
    private void sendPayment(String type, String no) {
        TLRPC.TL_hilamg_payments_sendPaymentForm req = new TLRPC.TL_hilamg_payments_sendPaymentForm();
        for (int i = 0; i < paymentInfoList.size(); i++) {
            PaymentInfo info = paymentInfoList.get(i);
            if (type.equals(info.paytype)) {
                JSONObject object = new JSONObject();
                object.put("out_trade_no", info.id);
                object.put("trade_no", no);
                TLRPC.TL_dataJSON data = new TLRPC.TL_dataJSON();
                data.data = object.toString();
                // The JSON goes into req.json when the request has no credentials object, and into
                // credentials.data otherwise. If no entry matches the type, the request is sent
                // without this data.
                if (req.credentials == null) {
                    req.json = data;
                } else {
                    req.credentials.data = data;
                }
                break;
            }
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                if (error == null) {
                    // The notification and finishFragment run on the UI thread, posted from the
                    // request callback.
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.paymentFinished);
                            finishFragment();
                        }
                    });
                } else {
                    // The server's error text is shown when present; otherwise ErrorHandler
                    // handles the numeric code.
                    if (!TextUtils.isEmpty(error.text)) {
                        ToastUtils.showShort(error.text);
                    } else {
                        ErrorHandler.handleError(error.code);
                    }
                }
            }
        });
    }
}
