/*
 * Empty subclass; all behavior comes from CompatibleDataMessageCallbackService in the push
 * library.
 */
package org.telegram.push;

import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class OppoColorosPushMessageService extends CompatibleDataMessageCallbackService {
}
