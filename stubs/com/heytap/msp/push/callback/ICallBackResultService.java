// Stand-in for the OPPO (HeyTap) push SDK's ICallBackResultService: registration results (0 = ok).
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    /**
     * The real interface declares further callbacks besides this one.
     */
    void onRegister(int code, String registerId);
}
