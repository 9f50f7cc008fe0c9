/*
 * Holds one log entry whose toString produces a single comma-separated line: a millisecond
 * timestamp, then tag, user, device and session ids, then summary, description and payload cut to
 * 20 characters. The fields are public and changeable after construction.
 */
package app.log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import util.StringUtils;

public class LogRecord {
    public String tag;
    public String userId;
    public String deviceId;
    public String sessionId;
    public String summary;
    public String description;
    public String payload;
    public LogRecord(String tag, String userId, String deviceId,
                     String sessionId, String summary, String description,
                     String payload) {
        this.tag = tag;
        this.userId = userId;
        this.deviceId = deviceId;
        this.sessionId = sessionId;
        this.summary = summary;
        this.description = description;
        this.payload = payload;
    }

    @Override
    public String toString() {
        // The timestamp is taken when toString runs, not when the record was created, and always
        // has 17 digits.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "yyyyMMddHHmmssSSS");
        StringBuffer stringBuffer = new StringBuffer(simpleDateFormat.format(Calendar.getInstance().getTime()));
        // Each field is prefixed with a comma, so the line has eight columns with the timestamp
        // first. A null tag or id prints as "null".
        stringBuffer.append("," + this.tag).append("," + this.userId).append("," + this.deviceId).append("," +
            this.sessionId);
        // The last three fields are cut to at most 20 characters
        stringBuffer.append("," + (StringUtils.isEmpty(this.summary)|| this.summary.length() < 20 ?
            this.summary
            : this.summary.substring(0, 20)));
        // Example: a 25-character description keeps its first 20 characters. One of exactly 20
        // characters comes out whole, because substring(0, 20) returns it unchanged.
        stringBuffer.append("," + (StringUtils.isEmpty(this.description)
            || this.description.length() < 20 ? this.description
        : this.description.substring(0, 20)));
        stringBuffer.append("," + (StringUtils.isEmpty(this.payload) || this.payload.length() < 20 ? this.payload
        : this.payload.substring(0, 20)));
        return stringBuffer.toString();
    }
}
