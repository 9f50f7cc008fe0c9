/*
 * Runs one LogCollectTask over a folder seeded with two past daily logs and today's log, with
 * ApiConfig's host and HTTP setting pointed at an ApiServer for the test. The first test expects
 * the newest finished day to be posted, both past files removed and today's file left in place.
 * The second stops the server first and expects the older day removed but the newest finished day
 * kept. LogEndpoints.logs() keeps entries from earlier tests, so the assertions read its last
 * entry or compare its size.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import app.api.ApiConfig;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.ApiServer;
import standin.LogEndpoints;
import upload.LogUploader;

@RunWith(RobolectricTestRunner.class)
public class LogCollectorTest {
    private ApiServer server;
    private String savedHost;
    private File logDir;

    @Before
    public void setUp() throws Exception {
        // the host's part: the device has an ANDROID_ID
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = ApiServer.start();
        // The global host is saved here and restored in tearDown, so later tests start from the
        // value they expect.
        savedHost = ApiConfig.apiHost;
        ApiConfig.apiHost = server.host();
        ApiConfig.INSTANCE.setUseHttp(true);
        // a folder of its own: the collector App.onCreate started works on the xlog folder, on
        // a thread of its own
        logDir = RuntimeEnvironment.getApplication().getExternalFilesDir("collect");
        write("20200101.log", "older day");
        write("20200102.log", "last finished day");
        // Today's name comes from LogCollector itself, so this file counts as still being written
        // whatever day the run happens.
        write(LogCollector.todayLogName(), "still being written");
    }

    @After
    public void tearDown() {
        ApiConfig.apiHost = savedHost;
        ApiConfig.INSTANCE.setUseHttp(false);
        server.stop();
    }

    @Test
    public void lastFinishedLogReachesTheServerAndOldLogsGo() {
        new LogCollectTask(new LogCollector(logDir.getAbsolutePath(), new LogUploader())).run();

        assertEquals("last finished day", LogEndpoints.logs().get(LogEndpoints.logs().size() - 1));
        assertFalse(new File(logDir, "20200101.log").exists());
        assertFalse(new File(logDir, "20200102.log").exists());
        assertTrue(new File(logDir, LogCollector.todayLogName()).exists());
    }

    @Test
    public void failedUploadKeepsTheLog() {
        server.stop();
        // Counted before the run because entries posted by earlier tests stay in the list.
        int before = LogEndpoints.logs().size();
        new LogCollectTask(new LogCollector(logDir.getAbsolutePath(), new LogUploader())).run();

        assertEquals(before, LogEndpoints.logs().size());
        // The older day is removed even when the upload fails; only the day that would have been
        // sent is kept.
        assertFalse(new File(logDir, "20200101.log").exists());
        assertTrue(new File(logDir, "20200102.log").exists());
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(logDir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
