/*
 * Bridges a Flutter method channel named xc_im_plugin to the IM engine IMBase and to push token
 * registration, and sends push payloads from native code up to Dart. onAttachedToEngine creates
 * the channel, stores it in the channel field and routes every call to the static handleCall,
 * passing both the channel and this plugin. Calls prefixed engine: go to IMBase. Login, logout and
 * setCurrentUserId are answered here with 0. The other engine calls pass the raw call and result
 * to IMBase.
 */
package app.flutterplugin

import com.dranoro.xingjing.imbase.IMBase
import com.dranoro.xingjing.imbase.socket.PushManager
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class XcImPlugin : PluginBase {
    /**
     * This field stays null until onAttachedToEngine runs, so dispatchEvent and notifyPushReceived
     * do nothing before that.
     */
    var channel: MethodChannel? = null

    override fun getPluginName(): String {
        return "xc_im_plugin"
    }

    override fun onAttachedToEngine(flutterEngine: FlutterEngine) {
        channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, getPluginName()).apply {
            setMethodCallHandler { call, result ->
                handleCall(this, this@XcImPlugin, call, result)
            }
        }
    }

    fun dispatchEvent(method: String, arguments: Any) {
        channel?.invokeMethod(method, arguments)
    }

    fun notifyPushReceived(userInfo: Map<String, Any>) {
        // The whole payload is nested under a single user_info key instead of being sent as the
        // top-level arguments.
        val args = mapOf("user_info" to userInfo)
        channel?.invokeMethod("service_cb:onPushNotificationReceived", args)
    }

    fun registerPush(
        channel: MethodChannel,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // An exception from token registration becomes a REGISTER_PUSH_ERROR reply that carries
        // its message, so Dart gets an answer either way; success replies with 0.
        try {
            PushManager.getInstance().registerToken()

            // Return success
            result.success(0)
        } catch (e: Exception) {
            result.error("REGISTER_PUSH_ERROR", "Failed to register push: ${e.message}", null)
        }
    }

    companion object {
        fun handleCall(
            channel: MethodChannel,
            plugin: XcImPlugin,
            call: MethodCall,
            result: MethodChannel.Result
        ) {
            when (call.method) {
                "push:register" ->
                    plugin.registerPush(channel, call, result)
                // engine
                "engine:login" -> {
                    val args = call.arguments as Map<*, *>
                    val mid = args["mid"] as Int
                    val token = args["token"] as String
                    // Dart sends mid as an Int, and it is widened to Long for the engine. The
                    // casts throw if either argument is missing or of another type.
                    IMBase.login(mid.toLong(), token)
                    result.success(0)
                }
                "engine:logout" -> {
                    IMBase.logout()
                    result.success(0)
                }
                "engine:setCurrentUserId" -> {
                    val args = call.arguments as Map<*, *>
                    val currentUserId = args["current_user_id"] as Int
                    IMBase.setCurrentUserId(currentUserId.toLong())
                    result.success(0)
                }

                "engine:sendMessage" -> IMBase.sendMessage(channel, call, result)
                "engine:resendMessage" -> IMBase.resendMessage(channel, call, result)
                "engine:recallMessage" -> {
                    IMBase.recallMessage(
                        channel,
                        call,
                        result
                    )
                }

                "engine:deleteMessage" -> IMBase.deleteMessage(
                    channel,
                    call,
                    result
                )

                "engine:getMoreMessages" -> IMBase.getMoreMessages(
                    channel,
                    call,
                    result
                )

                "engine:sendImageMessage" -> {
                    IMBase.sendImageMessage(
                        channel,
                        call,
                        result
                    )
                }

                "engine:deleteSessionAndMessage" -> IMBase.deleteSessionAndMessage(
                    channel,
                    call,
                    result
                )

                "engine:readSessionItem" -> IMBase.readSessionItem(channel, call, result)
                "engine:setShowViolatingFlag" -> IMBase.setShowViolatingFlag(channel, call, result)
                "engine:readAllSessions" -> IMBase.readAllSessions(channel, call, result)
                "engine:getSessionsUnread" -> IMBase.getSessionsUnread(channel, call, result)
                "engine:deleteSession" -> IMBase.deleteSession(channel, call, result)
                "engine:getSessions" -> IMBase.getSessions(channel, call, result)
                "engine:getMessages" -> IMBase.getMessages(channel, call, result)
                "engine:getSessionItem" -> IMBase.getSessionItem(channel, call, result)
                else -> result.notImplemented()
            }
        }
    }
}
