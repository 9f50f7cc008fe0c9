// Stand-in for the face SDK's entry point facesdk.FaceSdk: holds the client config (set by the host).
package facesdk;

import com.dtf.face.config.AndroidClientConfig;

/**
 * Unlike Flutter's FlutterEngine(Context), which builds its own DartExecutor and messenger, this
 * constructor takes the messenger from its caller.
 */
public class FaceSdk {
    private static final FaceSdk INSTANCE = new FaceSdk();

    private volatile AndroidClientConfig androidClientConfig;

    public static FaceSdk getInstance() {
        return INSTANCE;
    }

    public AndroidClientConfig getAndroidClientConfig() {
        return androidClientConfig;
    }

    public void setAndroidClientConfig(AndroidClientConfig config) {
        androidClientConfig = config;
    }
}
