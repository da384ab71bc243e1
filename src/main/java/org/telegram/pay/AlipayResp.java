/*
 * Holds a nested response object whose public string fields carry a payment result: app and seller
 * ids, result code and msg, trade numbers, timestamp and total_amount.
 */
package org.telegram.pay;

public class AlipayResp {
    public AlipayTradeappPayResponse alipay_trade_app_pay_response;
    public static class AlipayTradeappPayResponse {
        public String app_id;
        public String auth_app_id;
        public String charset;
        public String code;
        public String msg;
        public String out_trade_no;
        public String seller_id;
        public String timestamp;
        public String total_amount;
        public String trade_no;
    }
}
