/*
 * One invite code with its used flag as an int, creation time as text, and the name of whoever it
 * invited.
 */
package org.telegram.common.model;

public class InviteCodeVo {
    
    public String inviteCode;
    public int isUsed;
    public String createTime;
    public String invitedUserName;
    
}
