/*
 * Server reply carrying one page of invite codes inside a code and message envelope. The page
 * fields describe where this page sits in the full result.
 */
package org.telegram.common.model;

import java.util.List;

public class InviteCodeListResp {
    
    public int code;
    public String msg;
    
    public InviteCodeListVo data;
    
    public static class InviteCodeListVo {
        
        public int total;
        public int pageNum;
        public int pageSize;
        public int totalPage;
        
        public List<InviteCodeVo> list;
        
        
    }
    
}
