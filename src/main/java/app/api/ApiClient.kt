/*
 * Builds and caches the OkHttp client, the Retrofit for the configured host and one Retrofit
 * service per interface, all under the object's lock. create hands out a proxy instead of a
 * service, and each call on it fetches the current service through current(), so after reset() the
 * next call rebuilds client, Retrofit and service from the ApiConfig of that moment.
 */
package app.api

import app.network.ApiRequestInterceptor
import app.network.CryptoInterceptor
import app.network.RetryInterceptor
import app.repository.BaseRepository
import com.google.gson.Gson
import com.solvevio.network.EnvelopeConverterFactory
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The API's HTTP client: OkHttp with the request interceptors (headers and the SSL retry, then
 * common parameters, signature and response decoding) and Retrofit on scheme://host/ from
 * ApiConfig. Both are built on first use and kept until reset(); the services handed out send each
 * call through the current ones, so a new host or scheme reaches them too.
 */
object ApiClient {
    private var client: OkHttpClient? = null
    private var retrofit: Retrofit? = null
    private val services = HashMap<Class<*>, Any>()

    /**
     * Timeouts come from BaseRepository.timeoutMillis when the client is built, so later changes
     * apply only after reset(); OkHttp runs the interceptors in the order they are added.
     */
    @Synchronized
    fun client(): OkHttpClient = client ?: OkHttpClient.Builder()
        .connectTimeout(BaseRepository.timeoutMillis, TimeUnit.MILLISECONDS)
        .readTimeout(BaseRepository.timeoutMillis, TimeUnit.MILLISECONDS)
        .writeTimeout(BaseRepository.timeoutMillis, TimeUnit.MILLISECONDS)
        .addInterceptor(RetryInterceptor(ApiRequestInterceptor()))
        .addInterceptor(CryptoInterceptor())
        .build().also { client = it }

    @Synchronized
    fun retrofit(): Retrofit = retrofit ?: build(ApiConfig.INSTANCE.scheme + "://" + ApiConfig.INSTANCE.host + "/")
        .also { retrofit = it }

    /**
     * Retrofit tries converters in order, so EnvelopeConverterFactory gets each type first and
     * Gson handles what it declines.
     */
    private fun build(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client())
        .addConverterFactory(EnvelopeConverterFactory())
        .addConverterFactory(GsonConverterFactory.create(Gson()))
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .build()

    @Synchronized
    private fun <T> current(serviceClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return services.getOrPut(serviceClass) { retrofit().create(serviceClass) as Any } as T
    }

    fun <T> create(serviceClass: Class<T>): T {
        val proxy = Proxy.newProxyInstance(serviceClass.classLoader, arrayOf(serviceClass)) { _, method, args ->
            try {
                // A method with no arguments arrives with null args, hence the empty array;
                // unwrapping InvocationTargetException lets callers see the service's own
                // exception.
                method.invoke(current(serviceClass), *(args ?: emptyArray()))
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
        return serviceClass.cast(proxy)
    }

    /**
     * Not cached and untouched by reset(); it shares the cached client.
     */
    fun <T> createWithUrl(serviceClass: Class<T>, url: String): T = build(url).create(serviceClass)

    @Synchronized
    fun reset() {
        client = null
        retrofit = null
        services.clear()
    }
}
