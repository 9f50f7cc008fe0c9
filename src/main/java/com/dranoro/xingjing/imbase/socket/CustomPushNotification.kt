/*
 * Builds and posts Android notifications for push messages and creates the notification channels
 * they use. Initialising the object runs initForPushChannel, so the channels exist before show
 * posts on com.dranoro.xingjing.post. show uses the foreground state to decide whether to post at
 * all. It then builds the click and delete PendingIntents, shapes the notification through the
 * builder helpers, updates the badge through BadgeCounter and records the outcome with
 * PushTraceManager. Building the click intent also forwards the payload to Flutter.
 */
package com.dranoro.xingjing.imbase.socket

import android.annotation.SuppressLint
import android.app.ContextProvider
import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import util.JsonUtils
import cn.melsania.framework.ProcessDelegate
import cn.melsania.framework.TrihedronService
import cn.melsania.push.Push
import cn.melsania.push.PushMessage
import cn.melsania.push.badge.BadgeCounter
import cn.melsania.push.receiver.MessageReceiver
import com.dranoro.xingjing.MainActivity
import org.json.JSONException

object CustomPushNotification {
    const val IMG_SUCCESS = 1
    const val IMG_FAIL = -1
    const val IMG_NO = 0

    /**
     * This runs once, on first access to the object; from Android O on, notifications can only be
     * shown on a channel that exists.
     */
    init {
        initForPushChannel()
    }

    private fun obtainNormalNotificationBuilder(
        context: Context,
        title: String,
        content: String,
        bitmap: Bitmap?,
        resultPendingIntent: PendingIntent?,
        resultDeleteIntent: PendingIntent?
    ): NotificationCompat.Builder {
        // With no bitmap, the large icon falls back to the processor's notificationIcon resource.
        // The notification is stamped with the current time and dismissed when tapped.
        val builder = NotificationCompat.Builder(context, "com.dranoro.xingjing.post")
            .setSmallIcon(Push.getInstance().getProcessor().notificationSmallIcon())
            .setLargeIcon(
                bitmap ?: BitmapFactory.decodeResource(
                    context.resources,
                    Push.getInstance().getProcessor().notificationIcon()
                )
            )
            .setWhen(System.currentTimeMillis()).setAutoCancel(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setContentTitle(title).setContentText(content)
            .setContentIntent(resultPendingIntent).setDeleteIntent(resultDeleteIntent)
        // Only a real picture switches to the expanded big-picture layout; without one the plain
        // text layout is kept.
        if (bitmap != null) {
            builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
        }
        return builder
    }

    private fun obtainContentPushRemoteBuilder(
        context: Context,
        message: PushMessage,
        title: String?,
        content: String?,
        bitmap: Bitmap?,
        resultPendingIntent: PendingIntent?,
        resultDeleteIntent: PendingIntent?
    ): NotificationCompat.Builder {
        // A null title or content becomes an empty string, because the shared builder takes
        // non-null text.
        return obtainNormalNotificationBuilder(
            context,
            title ?: "",
            content ?: "",
            bitmap,
            resultPendingIntent,
            resultDeleteIntent
        )
    }

    fun show(message: PushMessage?, bigBitmap: Bitmap?, traceSource: Int) {
        if (message == null) {
            return
        }

        // background is written onto the message, 1 for background and -1 for foreground, before
        // the early return, so a recorded show carries this state.
        val inBackground = ProcessDelegate.getInstance().isAppInBackgroundInternal
        message.background = if (inBackground) 1 else -1
        // In the foreground nothing is posted unless testNotCareForeground is set. The show is
        // only recorded, with true as the second argument, while a posted notification records
        // false at the end.
        if (!inBackground && !message.testNotCareForeground) {
            PushTraceManager.recordPushShow(message, true, traceSource)
            return
        }

        val notificationCompat = NotificationManagerCompat.from(ContextProvider.get())
        val notificationID = message.notifyId
        val context: Context = TrihedronService.provideContext()
        // An empty or null title is replaced by a fixed default title.
        val title =
            if (TextUtils.isEmpty(message.title)) "\u661f\u5883" else message.title
        val content = message.description

        // Below Android 12 a tap goes to MessageReceiver as a broadcast with the clicked action.
        // From Android 12 on, the tap opens MainActivity directly through an activity
        // PendingIntent.
        val contentIntent: PendingIntent = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(
                context, notificationID, Intent(context, MessageReceiver::class.java).apply {
                    action = "cn.melsania.push.action.clicked"
                    putExtra("p_m_extra_data", message)
                }, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {

            // If no click intent can be built, show returns here without posting or recording
            // anything.
            val pushClickIntent = getPushClickIntent(message) ?: return
            PendingIntent.getActivity(
                context,
                notificationID,
                pushClickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        // The click and delete intents share notificationID as request code. The different
        // actions, and from Android 12 the different PendingIntent kinds, keep them apart.
        // FLAG_UPDATE_CURRENT refreshes the message extra when an ID is reused.
        val deleteIntent = PendingIntent.getBroadcast(
            context, notificationID, Intent(context, MessageReceiver::class.java).apply {
                action = "cn.melsania.push.action.delete"
                putExtra("p_m_extra_data", message)
            }, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notifyBuilder =
            obtainContentPushRemoteBuilder(
                context, message, title, content, bigBitmap, contentIntent, deleteIntent
            )

        // System default sound, vibration and lights are used only in the background; in the
        // foreground all defaults are off.
        if (inBackground) {
            // in background
            notifyBuilder.setDefaults(Notification.DEFAULT_ALL)
        } else {
            notifyBuilder.setDefaults(0)
        }


        if (inBackground) {
            // in background
            val badgeCount = BadgeCounter.getInstance().getCountById(notificationID) + 1
            notifyBuilder.setNumber(badgeCount).setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            val notification = notifyBuilder.build()
            // showBadge gets the built notification and the count before notify posts it.
            BadgeCounter.getInstance()
                .showBadge(notificationID, "com.dranoro.xingjing.post", notification, badgeCount)
            notificationCompat.notify(notificationID, notification)
        } else {
            // in foreground
            val notification = notifyBuilder.build()
            // When posting in foreground, the badge is cleared unless the badge model is
            // DoNotClearModel.
            if (BadgeCounter.DoNotClearModel != BadgeCounter.getInstance()
                    .getBadgeModel()
            ) {
                BadgeCounter.getInstance().clearBadge()
            }
            notificationCompat.notify(notificationID, notification)
        }

        // This line is reached only when a notification was actually posted.
        PushTraceManager.recordPushShow(message, false, traceSource)
    }

    fun areNotificationsEnabled(): Boolean {
        val context: Context = ContextProvider.get()
        val manager = NotificationManagerCompat.from(context)
        return manager.areNotificationsEnabled()
    }

    /**
     * Returns false for an empty or null ID, below Android O, or when the channel does not exist;
     * otherwise it returns the channel's own badge setting. The !! below holds because isEmpty is
     * true for null.
     */
    fun canPostChannelShowBadge(channelId: String?): Boolean {
        if (TextUtils.isEmpty(channelId)) {
            return false
        }
        val context: Context = ContextProvider.get()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = NotificationManagerCompat.from(context)
            val channel = manager.getNotificationChannel(channelId!!)
            return channel?.canShowBadge() ?: false
        }
        return false
    }

    fun cleanNotification(id: Int) {
        val context = ContextProvider.get()
        val compat = NotificationManagerCompat.from(context)
        compat.cancel(id)
    }

    /**
     * Only channels that do not exist yet are created, all in one batch, and existing channels are
     * left as they are. So edits to these settings reach only devices where the channel is
     * missing. Below Android O nothing is created.
     */
    fun initForPushChannel() {
        val context: Context = ContextProvider.get()
        val managerCompat = NotificationManagerCompat.from(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelList = mutableListOf<NotificationChannel>()
            if (managerCompat.getNotificationChannel("com.dranoro.xingjing.post") == null) {
                // The post and excellent channels use high importance, vibration, lights, badges
                // and public lock-screen content.
                val postChannel =
                    NotificationChannel(
                        "com.dranoro.xingjing.post",
                        Push.POST_CHANNEL, NotificationManagerCompat.IMPORTANCE_HIGH
                    )
                postChannel.setDescription("post desc")
                postChannel.enableVibration(true)
                postChannel.enableLights(true)
                postChannel.setShowBadge(true)
                postChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)
                channelList.add(postChannel)
            }
            if (managerCompat.getNotificationChannel("com.dranoro.xingjing.excellent") == null) {
                val postChannel =
                    NotificationChannel(
                        "com.dranoro.xingjing.excellent",
                        "push_oplus_category_content", NotificationManagerCompat.IMPORTANCE_HIGH
                    )
                postChannel.setDescription("recommend desc")
                postChannel.enableVibration(true)
                postChannel.enableLights(true)
                postChannel.setShowBadge(true)
                postChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)
                channelList.add(postChannel)
            }
            if (managerCompat.getNotificationChannel("com.dranoro.xingjing.chat") == null) {
                // The chat channel uses default importance and hides its content on the lock
                // screen.
                val imChannel =
                    NotificationChannel(
                        "com.dranoro.xingjing.chat",
                        "chat", NotificationManagerCompat.IMPORTANCE_DEFAULT
                    )
                imChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE)
                imChannel.setDescription("im desc")
                imChannel.setShowBadge(true)
                imChannel.enableVibration(true)
                imChannel.enableLights(true)
                channelList.add(imChannel)
            }
            if (managerCompat.getNotificationChannel("com.dranoro.xingjing.download") == null) {
                // The download and badge channels are low importance and have no sound.
                val downloadChannel =
                    NotificationChannel(
                        "com.dranoro.xingjing.download",
                        "download", NotificationManagerCompat.IMPORTANCE_LOW
                    )
                downloadChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)
                downloadChannel.enableVibration(false)
                downloadChannel.setSound(null, null)
                downloadChannel.setShowBadge(true)
                downloadChannel.enableLights(true)
                channelList.add(downloadChannel)
            }
            if (managerCompat.getNotificationChannel("com.dranoro.xingjing.badge") == null) {
                val badgeChannel =
                    NotificationChannel(
                        "com.dranoro.xingjing.badge",
                        "notify", NotificationManagerCompat.IMPORTANCE_LOW
                    )
                badgeChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)
                badgeChannel.enableVibration(false)
                badgeChannel.setSound(null, null)
                badgeChannel.setShowBadge(true)
                badgeChannel.enableLights(false)
                channelList.add(badgeChannel)
            }
            if (channelList.isNotEmpty()) {
                managerCompat.createNotificationChannels(channelList)
            }
        }
    }

    @SuppressLint("WrongConstant")
    fun getPushClickIntent(message: PushMessage?): Intent? {
        if (message == null) {
            return null
        }
        // message.content is turned into a string and parsed as JSON, then converted to a map for
        // Flutter.
        val messageDataStr = message.content.toString()
        val jsonData = JsonUtils.parseObject(messageDataStr)
        try {
            val dataMap = JsonUtils.toMap(jsonData) as Map<String, Any>
            MainActivity.getChannelPlugin().notifyPushReceived(dataMap)
        } catch (e: JSONException) {
            val content = message.content?.toString().orEmpty()
            val dataMap = mapOf("content" to content)
            MainActivity.getChannelPlugin().notifyPushReceived(dataMap)
        } catch (e: Exception) {
            // ignore
        }
        // Other failures while forwarding are ignored, so a click intent is still returned.
        val clickIntent = Intent(ContextProvider.get(), MainActivity::class.java) //点击进入
        // NEW_TASK is needed to start an activity from a non-activity context. SINGLE_TOP with
        // CLEAR_TOP reuses an existing MainActivity and removes the activities above it instead of
        // stacking a new copy.
        clickIntent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // The message travels as p_m_extra_data, the same extra name the broadcast intents in show
        // use.
        clickIntent.putExtra("p_m_extra_data", message)
        return clickIntent
    }

    /**
     * Builds a quiet notification on the low-importance badge channel: zero timestamp, no sound,
     * alert only once and all defaults off. Unlike the normal builder, it sets no large icon and
     * no delete intent.
     */
    fun obtainForegroundContentPushRemoteBuilder(
        context: Context,
        title: String?,
        content: String?,
        bitmap: Bitmap?,
        resultPendingIntent: PendingIntent
    ): NotificationCompat.Builder {
        val notificationCompatBuilder = NotificationCompat.Builder(context, "com.dranoro.xingjing.badge")
            .setSmallIcon(Push.getInstance().getProcessor().notificationSmallIcon())
            .setWhen(0).setAutoCancel(true).setOnlyAlertOnce(true).setSound(null)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setContentTitle(title).setContentText(content)
            .setContentIntent(resultPendingIntent)
        if (bitmap != null) {
            notificationCompatBuilder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
        }
        notificationCompatBuilder.setDefaults(0)
        return notificationCompatBuilder
    }
}
