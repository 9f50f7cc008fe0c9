/*
 * Checks LogRecord.toString: 17 digits, then the fields joined by commas, with null written as
 * "null", an empty field kept empty and the 24-character last field cut to its first 20.
 */
package app.log;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LogRecordTest {
    @Test
    public void lastThreeFieldsAreCutToTwentyCharacters() {
        String line = new LogRecord("chat", "1001", "did", null, "s", "",
                "012345678901234567890123").toString();
        assertTrue(line, line.matches("\\d{17},chat,1001,did,null,s,,01234567890123456789"));
    }
}
