package com.heytap.msp.push.mode;

/**
 * Stand-in for the heytap (OPPO) push SDK's DataMessage (not served by any registry): a
 * pass-through message the OPPO push service delivers to the app.
 */
public class DataMessage {
    private final String messageID;
    private final String title;
    private final String content;

    public DataMessage(String messageID, String title, String content) {
        this.messageID = messageID;
        this.title = title;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "DataMessage{messageID='" + messageID + "', title='" + title + "', content='" + content + "'}";
    }
}
