/*
 * Empty subclass; all behavior comes from DataMessageCallbackService in the push library.
 */
package org.telegram.push;

import com.heytap.msp.push.service.DataMessageCallbackService;

public class OppoHeytapPushMessageService extends DataMessageCallbackService {
}
