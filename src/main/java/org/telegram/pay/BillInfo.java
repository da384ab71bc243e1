/*
 * Plain holder for one bill record: trade numbers, costs, payment type, times and name.
 */
package org.telegram.pay;

public class BillInfo {
    public String out_trade_no;
    public String cost;
    public String trade_no;
    public String pay_type;
    public String order_cost;
    public String pay_time;
    public String create_time;
    public String name;
}
