/*
 * Implements the push service's callback interface with empty bodies, so a subclass overrides only
 * what it needs.
 */
package org.telegram.push;

import com.heytap.msp.push.callback.ICallBackResultService;

/**
 * Empty HeyTap push callback; subclasses override only what they need (PushHandler: onRegister).
 */
public class CallBackResultServiceAdapter implements ICallBackResultService {
    /**
     * Ignores the result code and the registration id.
     */
    @Override
    public void onRegister(int code, String registerId) {
    }
}
