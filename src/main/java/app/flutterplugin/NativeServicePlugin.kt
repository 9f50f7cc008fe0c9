/*
 * Exposes a Flutter method channel named native_service_plugin so Dart can choose the API
 * environment and scheme, store login credentials, sign strings, read the device id and upload
 * images. onAttachedToEngine registers the channel and sends every incoming call to the static
 * handleCall. handleCall reads the arguments from a map and answers through result. For uploads,
 * progress and completion go back to Dart as separate channel calls, each tagged with the caller's
 * cb_handler.
 */
package app.flutterplugin

import android.os.Build
import app.account.AppInfo
import app.api.ApiConfig
import app.datastore.DeviceIdFactory
import app.upload.ImageUploader
import com.solvevio.network.NetCrypto
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.nio.charset.Charset

class NativeServicePlugin : PluginBase {
    override fun getPluginName(): String {
        return "native_service_plugin"
    }

    override fun onAttachedToEngine(flutterEngine: FlutterEngine) {
        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, getPluginName());
        // The channel is captured here so handleCall can call back into Dart on the same channel
        // once an upload reports progress.
        channel.setMethodCallHandler { call, result ->
            handleCall(channel, call, result)
        }
    }

    companion object {
        fun handleCall(channel: MethodChannel, call: MethodCall, result: MethodChannel.Result) {
            when (call.method) {
                "getPlatformVersion" -> {
                    result.success("Android ${Build.VERSION.RELEASE}")
                }
                "setEnvironment" -> {
                    // Each branch below expects call.arguments to be a map, and a non-map argument
                    // makes this cast throw.
                    val args = call.arguments as Map<*, *>
                    // A missing or non-Boolean dev entry becomes false, so the test environment is
                    // chosen only when Dart sends true.
                    val isDev = args["dev"] as? Boolean ?: false
                    ApiConfig.INSTANCE.setTestEnv(isDev)
                    result.success(null)
                }
                "setScheme" -> {
                    val args = call.arguments as Map<*, *>
                    val closeHttps = args["closeHttps"] as? Boolean ?: false
                    ApiConfig.INSTANCE.setUseHttp(closeHttps)
                    result.success(null)
                }
                "login" -> {
                    val args = call.arguments as Map<*, *>
                    // These are hard casts: mid must be an Int and token a String, or the call
                    // throws.
                    val mid = args["mid"] as Int
                    val token = args["token"] as String
                    AppInfo.setMid(mid)
                    AppInfo.setToken(token)
                    result.success(null)
                }
                "uploadImage" -> {
                    val args = call.arguments as Map<*, *>
                    // cb_handler is echoed in every progress and finish callback so Dart can match
                    // them to the request that started the upload.
                    val cbHandler = args["cb_handler"] as Int
                    val filePaths = args["image_list"] as ArrayList<String>
                    ImageUploader(
                        { progress -> notifyImageProgress(channel, cbHandler, progress) },
                        { resultList -> notifyImageFinish(channel, cbHandler, resultList) }).uploadImages(filePaths)

                }
                "generateSign" -> {
                    val args = call.arguments as Map<*, *>
                    val signParams = args["sign_params"] as String
                    // The string is encoded as UTF-8 before signing, so the sign depends on the
                    // exact characters Dart sends.
                    val bytes = signParams.toByteArray(Charset.forName("UTF-8"))
                    val sign = NetCrypto.generateSign(bytes)
                    result.success(sign)
                }
                "getDeviceId" -> {
                    result.success(DeviceIdFactory.getDidSync())
                }
                else -> result.notImplemented()
            }
        }

        fun notifyImageProgress(channel: MethodChannel, cbHandler: Int, progress: Float) {
            channel.invokeMethod(
                "service_cb:onImageUploadProgress",
                mapOf("cb_handler" to cbHandler, "progress" to progress),
            )
        }

        /**
         * resList may be null and is passed to Dart unchanged under res_list.
         */
        fun notifyImageFinish(channel: MethodChannel, cbHandler: Int, resList: List<Long>?) {
            channel.invokeMethod(
                "service_cb:onImageUploadFinish",
                mapOf("cb_handler" to cbHandler, "res_list" to resList),
            )
        }
    }
}
