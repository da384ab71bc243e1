/*
 * One invite record: the invited user's id and a numeric creation time.
 */
package org.telegram.common.model;

import com.alibaba.fastjson.annotation.JSONField;

import org.telegram.tgnet.TLRPC;

public class InviteRecordVo {
    
    public int userId;
    public long createTime;
    
    /**
     * fastjson neither reads nor writes this field, so it is null after parsing until code sets it
     * separately.
     */
    @JSONField(serialize = false, deserialize = false)
    public TLRPC.User user;
    
}
