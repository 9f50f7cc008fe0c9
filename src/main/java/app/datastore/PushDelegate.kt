/*
 * Runs once per process at start: outside the main process it returns at once, and in the main
 * process it gives Push its message handler and bridge, then registers a provider for each vendor
 * channel. VendorPush only cancels notifications and logs account changes; OppoPush also registers
 * with HeytapPushManager and reports the register id as the channel's token.
 */
package app.datastore

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import app.logging.XlogLogger
import cn.meldaren.agichat.push.honor.HonorPush
import cn.melsania.push.Push
import cn.melsania.push.PushChannel
import cn.melsania.push.PushProvider
import com.dranoro.xingjing.imbase.socket.PushBridgeImp
import com.dranoro.xingjing.imbase.socket.PushManager
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService

/**
 * Sets up push in the main process: PushManager handles what arrives, PushBridgeImp answers the
 * push library, and the vendor channels (Honor, Huawei, OPPO) are registered under their channel
 * keys, so that their tokens and clicks go through Push.
 */
object PushDelegate {
    private const val TAG = "PushDelegate"

    @JvmStatic
    fun initPush(application: Application, isMainProcess: Boolean) {
        // Other processes return before touching Push, so only the main process registers
        // channels.
        if (!isMainProcess) {
            return
        }
        val push = Push.getInstance()
        push.init(PushManager.getInstance())
        push.setBridge(PushBridgeImp())
        push.registerHooks(PushChannel.Honor, HonorPush.instance())
        push.registerHooks(PushChannel.Huawei, VendorPush(application, PushChannel.Huawei))
        push.registerHooks(PushChannel.OPPO, OppoPush(application))
    }

    /**
     * A vendor channel whose service delivers tokens and clicks to the app's components: it cancels
     * the app's notifications; account binding only logs.
     */
    private open class VendorPush(val context: Context, val channel: String) : PushProvider {
        override fun intentFilter(intent: Intent): Boolean = false

        override fun register(account: String) {
            XlogLogger.debug(TAG, "$channel register $account")
        }

        override fun unregister(account: String) {
            XlogLogger.debug(TAG, "$channel unregister $account")
        }

        /**
         * Both cancels act on this app's notifications through the context given at construction.
         */
        override fun cancel(notifyId: Int) {
            NotificationManagerCompat.from(context).cancel(notifyId)
        }

        override fun cancelAll() {
            NotificationManagerCompat.from(context).cancelAll()
        }

        /**
         * Pausing and resuming do nothing for these channels.
         */
        override fun pause(account: String) {
        }

        override fun resume(account: String) {
        }
    }

    /**
     * OPPO: registering with the heytap push service gives the register id, the channel's token.
     */
    private class OppoPush(context: Context) : VendorPush(context, PushChannel.OPPO) {
        override fun register(account: String) {
            super.register(account)
            HeytapPushManager.register(context, "", "", object : ICallBackResultService {
                override fun onRegister(responseCode: Int, registerID: String?) {
                    // Only response code 0 reports a token; any other code is dropped, so Push
                    // hears nothing after a failed register. registerID is passed on as given,
                    // null included.
                    if (responseCode == 0) {
                        Push.getInstance().token(PushChannel.OPPO, registerID)
                    }
                }
            })
        }
    }
}
