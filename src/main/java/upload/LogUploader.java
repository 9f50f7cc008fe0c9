/*
 * Posts a collected log's JSON to the API's log path through a service from ApiConfig, and waits
 * for the answer.
 */
package upload;

import org.json.JSONObject;

import app.api.ApiConfig;
import app.logging.XlogLogger;

import com.solvevio.network.HttpService;

/**
 * Sends a collected log to the API server through the app's API client.
 */
public class LogUploader {
    public static final String TAG = "LogUploader";
    public static final String PATH = "/log/collect";

    /**
     * Blocks until the server answers. True when it took the log; false for a body that is not a
     * JSON object, a failed request or an error answer.
     */
    public boolean logCollect(String json) {
        try {
            // new JSONObject rejects text that is not a JSON object before any request is made.
            // toBlocking().first() waits for the answer and rethrows its error.
            ApiConfig.createService(HttpService.class).post(PATH, new JSONObject(json)).toBlocking().first();
            return true;
        } catch (Exception e) {
            // Every failure is logged under TAG and swallowed, so callers see only false.
            XlogLogger.error(TAG, e);
            return false;
        }
    }
}
