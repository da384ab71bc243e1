// Stand-in for the Alipay SDK's PayTask: a billing stand-in that answers "cancelled" (6001) unless a
// test has called setPaidForTest, after which it answers paid (9000) with an app-pay response.
package com.alipay.sdk.app;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String paidTradeNo;

    public PayTask(Activity activity) {
    }

    /** Test hook: every later payV2 answers paid with this trade number. */
    public static void setPaidForTest(String tradeNo) {
        paidTradeNo = tradeNo;
    }

    /** Test hook: payV2 answers unpaid again. */
    public static void resetForTest() {
        paidTradeNo = null;
    }

    /** orderInfo is an order string "key=value&...", e.g. out_trade_no=...&total_amount=...&subject=... */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        // Real payV2 opens the Alipay cashier and waits for the user, while this stub settles the
        // outcome from the test hook alone and never checks orderInfo.
        String tradeNo = paidTradeNo;
        if (tradeNo == null) {
            result.put("resultStatus", "6001");
            result.put("memo", "Payment cancelled by user");
            result.put("result", "");
            return result;
        }
        Map<String, String> order = parseOrder(orderInfo);
        JSONObject resp = new JSONObject();
        resp.put("code", "10000");
        resp.put("msg", "Success");
        resp.put("trade_no", tradeNo);
        resp.put("out_trade_no", order.get("out_trade_no"));
        resp.put("total_amount", order.get("total_amount"));
        JSONObject body = new JSONObject();
        body.put("alipay_trade_app_pay_response", resp);
        result.put("resultStatus", "9000");
        result.put("memo", "");
        // Real app-pay results also carry sign and sign_type next to the response object, but this
        // body has neither.
        result.put("result", body.toJSONString());
        return result;
    }

    private static Map<String, String> parseOrder(String orderInfo) {
        Map<String, String> map = new HashMap<>();
        if (orderInfo == null) {
            return map;
        }
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }
}
