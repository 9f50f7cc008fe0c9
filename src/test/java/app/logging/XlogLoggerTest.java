/*
 * Checks two logging paths: XlogLogger writing lines into the dated file under the xlog folder,
 * and LogHelper printing to the Android log only while debug is switched on.
 */
package app.logging;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XlogLoggerTest {
    @Test
    public void lineReachesTheDailyLogFile() throws Exception {
        // App.onCreate started xlog
        XlogLogger.info("Chat", "message sent");
        XlogLogger.verbose("Chat", "below the appender level");
        // The file is named by today's date in yyyyMMdd form, eight digits, followed by ".log".
        File log = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("xlog"),
                new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // Each line holds the level, the tag and the message in brackets, with a newline right
        // after the message.
        assertTrue(text, text.contains("[I]["));
        assertTrue(text, text.contains("[Chat]["));
        assertTrue(text, text.contains("][message sent\n"));
        assertTrue(text, !text.contains("below the appender level"));
    }

    @Test
    public void logHelperPrintsOnlyInDebug() {
        // Printed while debug is off, so the single item expected below must come from the second
        // call.
        LogHelper.infoTagged("T", "hidden");
        XlogLogger.setDebugEnabled(true);
        try {
            LogHelper.infoTagged("T", "a", null);
        } finally {
            XlogLogger.setDebugEnabled(false);
        }
        // LogHelper tags each entry with the given tag, " tid:", the current thread's name and a
        // trailing space.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T tid:" + Thread.currentThread().getName() + " ");
        assertTrue(logs.size() == 1);
        // Each argument gets its own Param[i] line, and a null argument is printed as null.
        assertTrue(logs.get(0).msg, logs.get(0).msg.endsWith(" :\nParam[0] = a\nParam[1] = null\n"));
    }
}
