package com.heytap.msp.push.service;

/**
 * Stand-in for the heytap (OPPO) push SDK's CompatibleDataMessageCallbackService (not served by
 * any registry): the same message delivery as DataMessageCallbackService, for the older OPPO push
 * service.
 */
public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
