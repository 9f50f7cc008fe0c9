/*
 * One process-wide account record: every id getter and setter reads or writes the same user id,
 * and getAuth returns the token itself.
 */
package app.account

/**
 * The signed-in account that every request and message reads: the user id (also called mid or
 * memId), its token and auth, the device's mac, and whether the IM engine has been set up.
 */
object AppInfo {
    private var currentUserId: Long = 0L
    private var currentToken: String = ""
    private var currentMac: String = ""
    private var initialized: Boolean = false

    /** The user id, as a property for Kotlin callers. */
    val userId: Long
        @JvmName("userIdValue") get() = currentUserId

    @JvmStatic
    fun getUserId(): Long = currentUserId

    @JvmStatic
    fun setUserId(userId: Long) {
        currentUserId = userId
    }

    @JvmStatic
    fun setMid(mid: Int) {
        // The int is widened, so a negative mid stays negative.
        currentUserId = mid.toLong()
    }

    @JvmStatic
    fun mid(): Long = currentUserId

    @JvmStatic
    fun currentMid(): Long = currentUserId

    @JvmStatic
    fun getMemId(): Long = currentUserId

    @JvmStatic
    fun getToken(): String = currentToken

    @JvmStatic
    fun setToken(token: String) {
        currentToken = token
    }

    /** The auth the long connection signs in with: the token. */
    @JvmStatic
    fun getAuth(): String = currentToken

    @JvmStatic
    fun getMac(): String = currentMac

    @JvmStatic
    fun isInitialized(): Boolean = initialized

    @JvmStatic
    fun setInitialized(value: Boolean) {
        initialized = value
    }
}
