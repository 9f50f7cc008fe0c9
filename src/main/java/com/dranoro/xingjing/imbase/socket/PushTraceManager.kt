/*
 * Sends the push registration and unbinding calls on RxJava's io scheduler and forwards push
 * reports to Push's bridge; with no bridge set, reports go nowhere. registered holds the last body
 * the server accepted, so registerToken skips a repeat and unbindClientId clears it on success.
 */
package com.dranoro.xingjing.imbase.socket

import android.os.Handler
import android.os.Looper
import app.account.AppInfo
import app.api.ApiConfig
import app.logging.XlogLogger
import cn.melsania.push.Push
import cn.melsania.push.PushBridge
import cn.melsania.push.PushMessage
import com.solvevio.network.HttpService
import org.json.JSONObject
import rx.schedulers.Schedulers

/**
 * The push calls to the server (the member's push tokens, the client id unbound at logout) and the
 * push reports (arrived, about to show, shown, clicked), which go through Push's bridge.
 */
object PushTraceManager {
    private const val TAG = "PushTraceManager"

    /**
     * The current registration: the body last registered with the server. The same tokens for the
     * same member are not sent again until clearRegistration or the client id's unbinding forgets
     * it.
     */
    @Volatile
    private var registered: String? = null

    fun registerToken() {
        val mid = AppInfo.getMemId()
        val tokens = Push.getPushToken()
        // With no member id yet or no tokens, nothing is sent and registered stays as it was.
        if (mid <= 0 || tokens.isEmpty()) {
            return
        }
        val body = JSONObject().put("mid", mid).put("tokens", JSONObject(tokens as Map<*, *>))
        // The cid is left out when Push has none, so its later arrival changes the body and
        // triggers a new registration.
        getClientId()?.let { body.put("cid", it) }
        val cr = body.toString()
        // Compared as whole JSON text, so a new member, token or cid makes it differ.
        if (cr == registered) {
            return
        }
        // registered is set only in the success callback, so a failed call is sent again on the
        // next registerToken.
        ApiConfig.createService(HttpService::class.java).post("/push/register_token", body)
            .subscribeOn(Schedulers.io())
            .subscribe({ registered = cr }, { XlogLogger.error(TAG, "registerToken failed: " + it.message) })
    }

    fun clearRegistration() {
        registered = null
    }

    fun getClientId(): String? = Push.getClientId()

    /**
     * The callback runs on the main thread once the server answered, whatever the answer.
     */
    fun unbindClientId(cid: String?, callback: () -> Unit) {
        val body = JSONObject().put("cid", cid).put("mid", AppInfo.getMemId())
        // The handler posts to the main looper whichever thread this is called from.
        val main = Handler(Looper.getMainLooper())
        ApiConfig.createService(HttpService::class.java).post("/push/unbind_cid", body)
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Forgetting the registration means the next registerToken sends even identical
                // tokens again.
                registered = null
                main.post(callback)
            }, {
                XlogLogger.error(TAG, "unbindClientId failed: " + it.message)
                main.post(callback)
            })
    }

    fun reportMsgReceive(message: PushMessage) {
        Push.getInstance().bridge?.actionReportFcmPush(message, PushBridge.TYPE_RECEIVE, 0)
    }

    fun recordPushPreShow(message: PushMessage) {
        Push.getInstance().bridge?.actionReportFcmPush(message, PushBridge.TYPE_PRE_SHOW, 0)
    }

    /**
     * onlyTrace is true when the app was in front and nothing was posted.
     */
    fun recordPushShow(message: PushMessage, onlyTrace: Boolean, imgState: Int) {
        Push.getInstance().bridge?.actionReportFcmPush(message, PushBridge.TYPE_REAL_SHOW, imgState, if (onlyTrace) "foreground" else null)
    }

    fun reportPushMsgClicked(message: PushMessage, channel: String) {
        Push.getInstance().bridge?.actionReportFcmPush(message, PushBridge.TYPE_RECEIVE, 0, "clicked:$channel")
    }
}
