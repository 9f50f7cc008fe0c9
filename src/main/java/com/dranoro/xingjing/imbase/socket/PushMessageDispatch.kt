/*
 * Handles a push message the user acted on. It cancels the notification through Push by its
 * notifyId, forwards the payload to Flutter, reports the click for FCM messages and then starts
 * MainActivity. The start happens directly when showPassThroughNotify is set, through the shared
 * callback when one is registered, and otherwise after a short delay on the main thread.
 */
package com.dranoro.xingjing.imbase.socket

import android.app.ContextProvider
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import util.JsonUtils
import cn.melsania.push.Push
import cn.melsania.push.PushChannel
import cn.melsania.push.PushMessage
import com.dranoro.xingjing.MainActivity
import org.json.JSONException

object PushMessageDispatch {
    /**
     * This is a global hook: when set, it receives the message and the prepared intent and decides
     * how to start it.
     */
    var callback: PushIntentFilterCallback? = null

    fun dispatchArrivedMessage(pChannel: String?, message: PushMessage?) {
        if (message == null) {
            return
        }
        val notifyId = message.notifyId
        Push.getInstance().cancel(notifyId)

        val messageDataStr = message.content.toString()
        val jsonData = JsonUtils.parseObject(messageDataStr)
        try {
            // A null parse result is turned into a JSONException, so it takes the raw-content
            // fallback below.
            val dataMap = JsonUtils.toMap(jsonData ?: throw JSONException(messageDataStr)) as Map<String, Any>
            MainActivity.getChannelPlugin().notifyPushReceived(dataMap)
        } catch (e: JSONException) {
            val content = message.content?.toString().orEmpty()

            val dataMap = mapOf("content" to content)
            MainActivity.getChannelPlugin().notifyPushReceived(dataMap)
        } catch (e: Exception) {
        }


        // The click is reported only for messages whose channel is FCM.
        if (!TextUtils.isEmpty(pChannel) && pChannel == PushChannel.FCM) {
            PushTraceManager.reportPushMsgClicked(message, PushChannel.FCM)
        }
        val intent = Intent(ContextProvider.get(), MainActivity::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        if (message.showPassThroughNotify) {
            ContextProvider.get().startActivity(intent)
        } else {
            val cb = callback
            if (cb != null) {
                cb.onSuccess(message, intent)
            } else {
                // With no callback, the start is posted to the main looper and runs 100 ms later.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({ ContextProvider.get().startActivity(intent) }, 100)
            }
        }
    }
}
