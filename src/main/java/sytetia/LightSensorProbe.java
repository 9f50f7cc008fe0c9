/*
 * Collects light-sensor readings and the EXIF data of one camera still, and reports them as a JSON
 * string through an APICallback. The constructor registers this object as the light-sensor
 * listener and fills sensorInfo with the sensor range and fixed reference values, and the two
 * sensor callbacks then update the level, the accuracy and the anomaly counters. capture either
 * answers at once with basic device fields, or takes a picture and races its callback against a
 * delayed fallback on the main-looper handler. The shared callback field is cleared by the
 * fallback and error paths once they answer, and release reports anomalies and unregisters the
 * listener.
 */
package sytetia;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.dtf.face.config.AndroidClientConfig;
import com.dtf.face.config.Upload;
import com.dtf.face.log.RecordService;
import com.dtf.face.network.APICallback;
import com.dtf.face.utils.ClientConfigUtil;

import facesdk.FaceSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import util.MapUtils;

public class LightSensorProbe implements SensorEventListener {

    /**
     * -1 until the first reading arrives; accuracy below starts at -2 until the first accuracy
     * callback.
     */
    public float lightLevel = -1;
    public int accuracy = -2;
    public Map<String, String> sensorInfo = new HashMap<>();
    public SensorManager sensorManager;
    public boolean sensorReady = false;
    public float maxRange = -1;
    public int zeroCount = 0;
    /**
     * Holds readings above maxRange until release reports them and clears the list.
     */
    public List<Float> outOfRangeValues = new ArrayList<>();
    public Handler handler = new Handler(Looper.getMainLooper());
    public APICallback<String> callback = null;
    /**
     * Holds the last JSON built by either path; the picture path delivers it from its finally
     * block.
     */
    public String resultJson;
    public File cacheDir;

    public LightSensorProbe(Context context) {
        cacheDir = context.getCacheDir();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (sensor != null) {
            // SENSOR_DELAY_FASTEST asks for the highest event rate, so onSensorChanged may run
            // often for as long as the listener stays registered.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
            maxRange = sensor.getMaximumRange();
            sensorInfo.put("MAX_RANGE", String.valueOf(maxRange));
            // A range of 0 turns off the out-of-range check in onSensorChanged and is recorded
            // here as an event.
            if (maxRange == 0) {
                RecordService.getInstance().recordEvent(2, "sensorEx", "maxRange", String.valueOf(maxRange));
            }
        } else {
            // With no light sensor no events will arrive, so readiness is set here and lightLevel
            // and MAX_RANGE carry -1000000 instead of a reading, while maxRange stays -1.
            sensorReady = true;
            int noSensor = -1000000;
            sensorInfo.put("MAX_RANGE", String.valueOf(noSensor));
            lightLevel = noSensor;
        }
        // Fixed reference values are stored as strings next to the live entries and go out with
        // them through getSensorConfig.
        sensorInfo.put("NO_MOON", String.valueOf(0.001));
        sensorInfo.put("FULLMOON", String.valueOf(0.250));
        sensorInfo.put("CLOUDY", String.valueOf(100.0F));
        sensorInfo.put("SUNRISE", String.valueOf(400.0F));
        sensorInfo.put("OVERCAST", String.valueOf(10000.0F));
        sensorInfo.put("SHADE", String.valueOf(20000.0F));
        sensorInfo.put("SUNLIGHT", String.valueOf(110000.0F));
        sensorInfo.put("SUNLIGHT_MAX", String.valueOf(120000.0F));
    }

    public static final String[] EXIF_TAGS = {
            "ApertureValue",
            "Contrast",
            "CustomRendered",
            "DefaultCropSize",
            "DeviceSettingDescription",
            "DigitalZoomRatio",
            "DateTime",
            "ExifVersion",
            "ExposureBiasValue",
            "ExposureIndex",
            "ExposureMode",
            "ExposureProgram",
            "FocalLength",
            "FocalLengthIn35mmFilm",
            "FocalPlaneResolutionUnit",
            "FocalPlaneXResolution",
            "FocalPlaneYResolution",
            "GainControl",
            "Make",
            "MeteringMode",
            "ReferenceBlackWhite",
            "Saturation",
            "ShutterSpeedValue",
            "SpectralSensitivity",
            "WhiteBalance",
            "WhitePoint",
            "ExposureTime",
            "FNumber",
            "ISOSpeedRatings"
    };

    public void release() {
        // Reports only when at least one zero or out-of-range reading was seen. The list is
        // cleared but zeroCount is not, so a second call reports the same zero count again.
        if (zeroCount > 0 || outOfRangeValues.size() > 0) {
            RecordService.getInstance().recordEvent(2, "sensorEx", "zeroValueCount",
                    String.valueOf(zeroCount),
                    "outOfRangeValues",
                    Arrays.toString(outOfRangeValues.toArray()),
                    "maxRange",
                    String.valueOf(maxRange));
            outOfRangeValues.clear();
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    public void capture(final Camera camera, APICallback<String> callback) {
        try {
            // The callback is stored before any other work, so every later path, the outer catch
            // included, answers through this one field.
            this.callback = callback;
            AndroidClientConfig androidClientConfig = FaceSdk.getInstance().getAndroidClientConfig();
            // If the config or its Upload is null, upload is null and the code below goes on to
            // take a picture; only an explicit false on photinusPicture answers at once without a
            // photo.
            Upload upload = androidClientConfig != null ? androidClientConfig.getUpload() : null;
            // 配置不采集即返回“空data”, 否则保存图片回调
            if (upload != null && !upload.photinusPicture) {
                if (this.callback != null) {
                    JSONObject resultObject = new JSONObject();
                    resultObject.put("sdkVersion", "2.3.39");
                    resultObject.put("device-name", Build.MODEL);
                    resultObject.put("data-source", "antfincloud-production-android-2");
                    resultJson = resultObject.toJSONString();
                    this.callback.onSuccess(resultJson);
                }
                return;
            }

            // When noTake is true no picture is requested, and the fallback below is posted with
            // zero delay, so its basic fields are the only result; even then it is posted to the
            // handler, not run inline.
            boolean noTake = ClientConfigUtil.r();

            // 延时兜底：回调基础数据并恢复预览；不拍照时立即执行
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If onPictureTaken ran first it removed this runnable, so this code runs only
                    // when no photo result has been sent.
                    if (LightSensorProbe.this.callback != null) {
                        JSONObject resultObject = new JSONObject();
                        resultObject.put("sdkVersion", "2.3.39");
                        resultObject.put("device-name", Build.MODEL);
                        resultObject.put("data-source", "antfincloud-production-android-2");
                        resultJson = resultObject.toJSONString();
                        LightSensorProbe.this.callback.onSuccess(resultJson);
                    }
                    try {
                        camera.startPreview();
                    } catch (Throwable error) {
                        if (LightSensorProbe.this.callback != null) {
                            LightSensorProbe.this.callback.onError("", Log.getStackTraceString(error), "stopPreviewError");
                        }
                    }
                    // Clearing callback marks the request as answered, so a late onPictureTaken
                    // only restarts the preview and records an event.
                    LightSensorProbe.this.callback = null;
                }
            }, noTake ? 0 : 800);

            Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    try {
                        // Drops the pending fallback, and, because the argument is null, every
                        // other message queued on this handler too.
                        handler.removeCallbacksAndMessages(null);
                        if (LightSensorProbe.this.callback != null) {
                            // not execed yet
                        } else {
                            // The fallback has already answered here. The return below still
                            // passes through finally, which sends nothing because callback is null
                            // but calls startPreview a second time.
                            camera.startPreview();
                            RecordService.getInstance().recordEvent(2, "onPictureTaken", "errMsg", "photoExifCallbackIsNull");
                            return;
                        }
                        // The JPEG goes to a fixed name in the cache directory because
                        // ExifInterface is opened from a file path here; the file is deleted only
                        // after the JSON has been built.
                        File file = new File(cacheDir, "probe.jpg");
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            fos.write(data);
                        }
                        ExifInterface exif = new ExifInterface(file.getAbsolutePath());

                        JSONObject resultObject = new JSONObject();

                        // readExif gives null for a missing or empty tag and NaN for one that
                        // can't be read as a number.
                        resultObject.put("iso-speed", readExif(exif, "ISOSpeedRatings"));

                        resultObject.put("exposure-time", readExif(exif, "ExposureTime"));

                        resultObject.put("f-number", readExif(exif, "FNumber"));

                        resultObject.put("brightness-value", readExif(exif, "BrightnessValue"));

                        resultObject.put("horizontal-view-angle", camera.getParameters().getHorizontalViewAngle());
                        resultObject.put("vertical-view-angle", camera.getParameters().getVerticalViewAngle());

                        resultObject.put("sdkVersion", "2.3.39");
                        resultObject.put("light-sensor-config", getSensorConfig());
                        resultObject.put("device-name", Build.MODEL);
                        resultObject.put("data-source", "antfincloud-production-android-2");

                        // 收集控制客户端需要的所有exif数据
                        JSONObject extraExif = new JSONObject();
                        // Only non-empty tags from EXIF_TAGS are copied. If the photo has no
                        // DateTime, the current local time is filled in using the EXIF pattern
                        // yyyy:MM:dd HH:mm:ss.
                        for (String tag : EXIF_TAGS) {
                            String value = exif.getAttribute(tag);
                            if (value == null || value.isEmpty()) {
                                continue;
                            }
                            extraExif.put(tag, value);
                        }
                        if (!extraExif.containsKey("DateTime")) {
                            String dtString = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date());
                            extraExif.put("DateTime", dtString);
                        }
                        resultObject.put("extra-exif", extraExif);

                        resultJson = resultObject.toJSONString();

                        if (file.exists()) { // 清除探针照片缓存
                            if (file.isFile()) {
                                file.delete();
                            }
                        }
                    } catch (Exception error) {
                        if (LightSensorProbe.this.callback != null) {
                            LightSensorProbe.this.callback.onError(null, RecordService.getStackTraceString(error), null);
                            LightSensorProbe.this.callback = null;
                        }
                    } finally {
                        // finally runs after the catch as well. The catch has cleared callback, so
                        // a failure is reported only as onError.
                        if (LightSensorProbe.this.callback != null) {
                            LightSensorProbe.this.callback.onSuccess(resultJson);
                        }
                        try {
                            // The preview is restarted after success and failure alike. Only a
                            // restart error clears callback here, so after a normal success the
                            // field still points at the caller.
                            camera.startPreview();
                        } catch (Throwable error) {
                            if (LightSensorProbe.this.callback != null) {
                                LightSensorProbe.this.callback.onError("", Log.getStackTraceString(error), "stopPreviewError");
                            }
                            LightSensorProbe.this.callback = null;
                        }
                    }
                }
            };
            // The picture is requested only after the fallback is posted, so the photo has 800 ms
            // to arrive before the basic fields are sent in its place.
            if (!noTake) {
                camera.takePicture(null, null, pictureCallback);
            }
        } catch (Throwable t) {
            // A failure during setup drops the fallback so that no success follows the error;
            // callback is not cleared here.
            handler.removeCallbacksAndMessages(null);
            if (this.callback != null) {
                this.callback.onError(null, RecordService.getStackTraceString(t), null);
            }
        }
    }

    /**
     * Returns null for a missing or empty tag. Otherwise it returns the value as a float through
     * getAttributeDouble, which gives back the NaN default when the text can't be read as a
     * number.
     */
    public static Float readExif(ExifInterface exif, String tag) {
        String value = exif.getAttribute(tag);
        if (value == null || value.isEmpty()) {
            return null;
        } else {
            return (float) exif.getAttributeDouble(tag, Double.NaN);
        }
    }

    public float getLightLevel() {
        return lightLevel;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public String getSensorConfig() {
        // Serialises every sensorInfo entry, including those the accuracy callback adds, through
        // MapUtils.mapToString.
        return MapUtils.mapToString(sensorInfo);
    }

    public boolean isSensorReady() {
        return sensorReady;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        this.accuracy = accuracy;
        // The sensor description is stored only once, while the accuracy entry is overwritten on
        // every change.
        if (!sensorInfo.containsKey("SENSOR_INFO")) {
            sensorInfo.put("SENSOR_INFO", sensor.toString());
        }
        sensorInfo.put("SENSOR_ACCURACY", String.valueOf(accuracy));
        // SENSOR_STATUS_ACCURACY_HIGH is 3, so accuracy values 0 to 2 and the -1 no-contact status
        // are all recorded as events.
        if (accuracy < SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
            RecordService.getInstance().recordEvent(2, "sensorEx", "accuracy", String.valueOf(accuracy));
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readiness is set by any event, before the sensor type is checked.
        sensorReady = true;
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            lightLevel = event.values[0];
            // Every reading of exactly zero adds to zeroCount. With maxRange 1000, a reading of
            // 1200 is also kept in outOfRangeValues, while a range of 0 or less skips that check.
            if (lightLevel == 0) {
                zeroCount++;
            }
            if (maxRange > 0) {
                if (lightLevel > maxRange) {
                    outOfRangeValues.add(lightLevel);
                }
            }
        }
    }
}
