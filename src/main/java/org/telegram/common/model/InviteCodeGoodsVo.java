/*
 * Holds the price of invite codes together with how many codes it buys.
 */
package org.telegram.common.model;

public class InviteCodeGoodsVo {
    
    public float inviteCodePrice;
    //邀请码数量
    public int inviteCount;
    
}
