/*
 * Rebuilds each outgoing OkHttp request for a retry interceptor and picks a retry index from a
 * failure. buildRequest copies the URL part by part with a normalized port, then adds language,
 * agent and ZYP headers, plus a User-Agent when the caller set none. The User-Agent text is built
 * once and kept in cachedUserAgent for later calls.
 */
package app.network

import android.os.Build
import android.text.TextUtils
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.HttpUrl
import app.account.AppInfo
import app.datastore.LocaleCompat
import javax.net.ssl.SSLException

class ApiRequestInterceptor : RetryInterceptor.RetryStrategy {

    private companion object {
        private const val HEADER_ACCEPT_LANGUAGE = "Accept-Language"
        private const val HEADER_X_XC_AGENT = "X-Xc-Agent"
        private const val HEADER_USER_AGENT = "User-Agent"
        private const val HEADER_ZYP = "ZYP"
    }

    @JvmField
    val trustedHosts = listOf("api.weibo.com", "api.weixin.qq.com", "graph.qq.com")

    override fun buildRequest(chain: Interceptor.Chain, retryIndex: Int): Request {
        val request = chain.request()

        val builder = request.newBuilder()
        val url = request.url()
        val scheme = url.scheme()
        val host = url.host()
        var port = url.port()
        val isHttps = scheme == "https"
        val urlBuilder = HttpUrl.Builder()
        urlBuilder.scheme(scheme).host(host)
        // https always uses the default port, plain http never uses 443
        if (isHttps) {
            port = 443
        } else if (port == 443) {
            port = 80
        }
        urlBuilder.port(port).encodedUsername(url.encodedUsername()).encodedPassword(url.encodedPassword()).encodedPath(url.encodedPath()).encodedQuery(url.encodedQuery()).encodedFragment(url.encodedFragment())
        builder.url(urlBuilder.build())

        builder.addHeader(HEADER_ACCEPT_LANGUAGE, LocaleCompat.instance.acceptLanguage)
        builder.addHeader(HEADER_ZYP, "mid=${AppInfo.mid()}")
        builder.addHeader(HEADER_X_XC_AGENT, buildAgentHeader())
        // User-Agent is added only when the incoming request has none or an empty one, so a value
        // set by the caller wins.
        if(TextUtils.isEmpty(request.header(HEADER_USER_AGENT))){
            builder.addHeader(HEADER_USER_AGENT, userAgent() as String)
        }
        return builder.build()
    }

    override fun resolveRetryIndex(request: Request, e: Exception): Int {
        val url = request.url().toString()
        // Returns 1 only for an SSLException on an https URL; every other case, including SSL
        // errors on plain http, returns 0.
        if (url.startsWith("https") && e is SSLException) {
            return 1
        }
        return 0
    }

    fun buildAgentHeader(): String {
        val sb = StringBuilder()
        sb.append("av=").append(1005).append(",")
        sb.append("dt=").append("0")

        return sb.toString()
    }

    @JvmField
    var cachedUserAgent: CharSequence? = null

    fun userAgent(): CharSequence {
        // TextUtils.isEmpty treats null and empty alike, so an empty cached value is also rebuilt.
        if (TextUtils.isEmpty(cachedUserAgent)) {
            val ua = "okhttp/3.12.2 clientapp/1.4.1 (Android/" + Build.VERSION.SDK_INT + ")"
            val arr = ua.toCharArray()
            // Replace control characters so the value is usable as a header value
            for (i in arr.indices) {
                // Codes 0 to 31 except tab, and 127 upward, become spaces, so the string keeps its
                // length.
                if (arr[i].code <= 31 && arr[i] != '\t' || arr[i].code >= 127) {
                    arr[i] = ' '
                }
            }
            cachedUserAgent = String(arr)
        }

        return cachedUserAgent!!
    }

    fun isTrustedHost(host: String): Boolean {
        // Needs an exact match, so a subdomain such as m.api.weibo.com returns false.
        return trustedHosts.contains(host)
    }
}
