/*
 * Declares the hooks a push implementation supplies: reporting FCM push stages with the codes
 * below, handling FCM service messages, checking background state and permission, and a
 * WorkManager action.
 */
package cn.melsania.push

interface PushBridge {
    fun actionReportFcmPush(pushMessage: PushMessage?, reportType: Int, displayResult: Int, extraTag: String? = null)
    fun onFcmServiceReceived(title: String?, messageId: Long?, content: String?)
    fun isInBackground(): Boolean
    fun hasPushPermission(): Boolean
    fun actionAboutWorkManager(fromFlagInData: String, receiveType: String, manualInvoke: Boolean, msgId: String)
    /**
     * Stage codes passed as reportType to actionReportFcmPush.
     */
    companion object {
        const val TYPE_RECEIVE = 0
        const val TYPE_PRE_SHOW = 1
        const val TYPE_REAL_SHOW = 2
    }
}
