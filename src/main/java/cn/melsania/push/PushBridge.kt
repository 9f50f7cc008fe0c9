package cn.melsania.push

/**
 * Hooks the push module calls into for reporting, background state, permission and WorkManager
 * events.
 */
interface PushBridge {
    fun actionReportFcmPush(pushMessage: PushMessage?, receiveOrPre: Int, eventType: Int, errorMsg: String? = null)
    fun onFcmServiceReceived(title: String?, messageId: Long?, content: String?)
    fun isInBackground(): Boolean
    fun hasPushPermission(): Boolean
    fun actionAboutWorkManager(workInfo: String, targetPushTag: String, isSuccess: Boolean, error: String)
    /**
     * Stage codes passed as receiveOrPre to actionReportFcmPush.
     */
    companion object {
        const val TYPE_RECEIVE = 0
        const val TYPE_PRE_SHOW = 1
        const val TYPE_REAL_SHOW = 2
    }
}
