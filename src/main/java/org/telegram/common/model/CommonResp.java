/*
 * Generic wrapper for a server reply: a result code, a message text and a payload of any type.
 */
package org.telegram.common.model;

public class CommonResp<T> {
    
    public int code;
    public String msg;
    
    public T data;
    
}
