package com.hihonor.push.sdk;

/**
 * Stand-in for the Honor push SDK's HonorPushDataMsg (not served by any registry): a data message
 * the Honor push service delivers to HonorMessageService.
 */
public class HonorPushDataMsg {
    private final long msgId;
    private final String data;

    public HonorPushDataMsg(long msgId, String data) {
        this.msgId = msgId;
        this.data = data;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getData() {
        return data;
    }
}
