/*
 * Server reply carrying one page of invite records, shaped like the invite code list reply.
 */
package org.telegram.common.model;

import java.util.List;

public class InviteRecordListResp {
    
    public int code;
    public String msg;
    
    public InviteRecordListVo data;
    
    public static class InviteRecordListVo {
        
        public int total;
        public int pageNum;
        public int pageSize;
        public int totalPage;
        
        public List<InviteRecordVo> list;
        
    }
    
}
