/*
 * Checks that LightSensorProbe, on capture, reports exactly one JSON string through an
 * APICallback. The report holds the probe's sensor readings, the camera's view angles and the
 * light sensor's config, plus EXIF when a photo is taken. Each test collects results with into(),
 * calls capture, and idles the main looper. When a photo is expected, the looper is advanced 2
 * seconds so the fallback timer can run. The cases are a normal capture, a config asking for no
 * photo, a photo that can't be written, and a slow camera whose preview won't restart.
 */
package sytetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dtf.face.config.AndroidClientConfig;
import com.dtf.face.config.Upload;
import com.dtf.face.network.APICallback;

import facesdk.FaceSdk;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class LightSensorProbeTest {

    @Test
    public void captureReportsSensorAndPhotoFieldsOnce() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A light sensor with a maximum range of 1000, registered before the probe is built so the
        // probe can listen to it.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(light).setMaximumRange(1000f);
        shadowOf(sensorManager).addSensor(light);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());

        LightSensorProbe probe = new LightSensorProbe(context);
        // The probe is not ready until a reading arrives.
        assertFalse(probe.isSensorReady());
        // Readings of 0 and then 1500: the 0 raises zeroCount, and 1500 is above the 1000 maximum,
        // so it goes into outOfRangeValues and becomes the light level.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{0f}).build());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{1500f}).build());
        assertTrue(probe.isSensorReady());
        assertEquals(1500f, probe.getLightLevel(), 0f);

        // the device's camera reports its view angles
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // The report must carry horizontal-view-angle as the number 62.5.
        parameters.set("horizontal-view-angle", "62.5");
        parameters.set("vertical-view-angle", "48.0");
        camera.setParameters(parameters);
        List<String> results = new ArrayList<>();
        probe.capture(camera, into(results));
        // the fallback is cancelled once the photo is in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // results.toString() as the message shows every report if more than one came in.
        assertEquals(results.toString(), 1, results.size());
        JSONObject json = JSON.parseObject(results.get(0));
        assertEquals("2.3.39", json.getString("sdkVersion"));
        assertEquals(62.5f, json.getFloatValue("horizontal-view-angle"), 0f);
        // light-sensor-config is a JSON string nested inside the report, so it is parsed a second
        // time; MAX_RANGE is the float's text, "1000.0".
        JSONObject config = JSON.parseObject(json.getString("light-sensor-config"));
        assertEquals("1000.0", config.getString("MAX_RANGE"));
        // extra-exif is present because a photo was taken and written; it carries DateTime.
        assertTrue(json.getJSONObject("extra-exif").containsKey("DateTime"));
        assertEquals(List.of(1500f), probe.outOfRangeValues);
        assertEquals(1, probe.zeroCount);
        // release must unregister the probe from the sensor manager.
        probe.release();
        assertFalse(shadowOf(sensorManager).hasListener(probe));
    }

    @Test
    public void noPhotoWhenTheConfigAsksForNone() {
        // A fresh Upload leaves photinusPicture false, which asks for no photo.
        AndroidClientConfig config = new AndroidClientConfig();
        config.setUpload(new Upload());
        FaceSdk.getInstance().setAndroidClientConfig(config);
        List<String> results = new ArrayList<>();
        try {
            // With photos off, a null camera is accepted and the report arrives without idling the
            // looper.
            new LightSensorProbe(RuntimeEnvironment.getApplication()).capture(null, into(results));
        } finally {
            // FaceSdk is a singleton, so its config is cleared even if capture throws, so other
            // tests do not see it.
            FaceSdk.getInstance().setAndroidClientConfig(null);
        }
        assertEquals(1, results.size());
        assertFalse(JSON.parseObject(results.get(0)).containsKey("extra-exif"));
    }

    @Test
    public void aPhotoThatCannotBeWrittenIsReportedOnlyAsAnError() {
        Context context = RuntimeEnvironment.getApplication();
        // A camera exists, so the probe will try to take a photo and write it to the cache folder.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        LightSensorProbe probe = new LightSensorProbe(context);
        // the system has cleared the app's cache folder
        assertTrue(context.getCacheDir().delete());
        List<String> results = new ArrayList<>();
        probe.capture(Camera.open(), into(results));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The write failure replaces the report: only one result comes out, and it is the error.
        assertEquals(results.toString(), 1, results.size());
        assertTrue(results.get(0).startsWith("error "));
    }

    @Test
    @Config(shadows = ShadowSlowCamera.class)
    public void aPreviewThatWillNotRestartAfterTheCallbackIsClearedIsNoCrash() {
        Context context = RuntimeEnvironment.getApplication();
        // no camera: two captures in a row, and the first fallback reports to the second's callback
        LightSensorProbe probe = new LightSensorProbe(context);
        List<String> results = new ArrayList<>();
        probe.capture(null, into(results));
        probe.capture(null, into(results));
        // Plain idle runs only tasks due now, so with no camera both reports are made without a
        // delay.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(results.toString(), 2, results.size());
        assertTrue(results.get(1).startsWith("error "));

        // a camera whose photo comes in after the fallback has reported
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        results.clear();
        // ShadowSlowCamera delivers the photo after 1 second and throws from startPreview, so the
        // 2-second idle runs the fallback first and then the late photo.
        new LightSensorProbe(context).capture(Camera.open(), into(results));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Both the fallback and the late photo report, and startPreview's exception does not reach
        // the test.
        assertEquals(results.toString(), 2, results.size());
    }

    /** A camera whose photo comes in a second after the request and whose preview can't restart. */
    @Implements(Camera.class)
    public static class ShadowSlowCamera extends ShadowCamera {
        /**
         * The Camera this shadow is attached to, passed back in onPictureTaken.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the jpeg callback is answered, with an empty byte array, 1000 ms later on the
            // main looper; shutter and raw are never called.
            new Handler(Looper.getMainLooper()).postDelayed(() -> jpeg.onPictureTaken(new byte[0], camera), 1000);
        }

        @Implementation
        protected void startPreview() {
            // Throws on every call, so any preview restart after the photo fails.
            throw new RuntimeException("startPreview failed");
        }
    }

    /** A callback that notes each result, or "error <message>". */
    private static APICallback<String> into(List<String> results) {
        return new APICallback<String>() {
            @Override
            public void onSuccess(String result) {
                results.add(result);
            }

            @Override
            public void onError(String code, String message, String subCode) {
                // Only the message is kept, after the prefix "error ", which is what tests check;
                // code and subCode are dropped.
                results.add("error " + message);
            }
        };
    }
}
