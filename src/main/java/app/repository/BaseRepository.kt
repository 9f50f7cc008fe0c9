/*
 * Runs repository work on the IO dispatcher and turns callback-style APIs into suspending calls.
 * apiCall logs any exception and rethrows it, and safeApiCall wraps apiCall so the failure is
 * logged instead. awaitCall goes through awaitResult to adapt Retrofit Callback results, and
 * toSuspendFunction goes through awaitCallback to adapt ValueCallback. The only state written here
 * is the companion's retryFlag, which apiCall sets when a ClientErrorException carries code 100.
 */
package app.repository

import app.data.ValueCallback
import app.logging.XlogLogger
import com.dranoro.xingjing.base.net.api.EmptyResultException
import com.solvevio.network.ClientErrorException
import com.solvevio.network.custom.exception.VerifyErrorException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class BaseRepository {

    open val shouldShowError: Boolean
        get() = false

    /**
     * Runs block on Dispatchers.IO. Any Exception is logged and printed, then rethrown unchanged
     * whatever its type, so callers still receive the original failure.
     */
    suspend fun <T> apiCall(block: suspend () -> T): T {
        return withContext(Dispatchers.IO) {
            try {
                block()
            } catch (throwable: Exception) {
                XlogLogger.error("BaseRepository apiCall>>>",throwable)
                throwable.printStackTrace()

                when (throwable) {
                    is ClientErrorException -> {
                        when (throwable.errCode()) {
                            // Code 100 latches the shared retryFlag to true, and nothing in this
                            // class resets it, so it stays set for every instance.
                            100 -> {
                                if (!retryFlag.get()) {
                                    retryFlag.set(true)
                                }
                            }
                        }

                        throwable.errMessage()?.let { msg ->
                            if (msg.isNotEmpty() && shouldShowError) {
                                if (throwable.errCode() != -6029 && throwable.errCode() != -6003 && throwable.errCode() != -6028 &&
                                    throwable.errCode() != -6010 && throwable.errCode() != -6011) {
                                    throwable.errCode()
                                }
                            }
                        }

                        throw throwable
                    }
                    is VerifyErrorException -> {
                        throw throwable
                    }
                    else -> throw throwable
                }
            }
        }
    }

    // 在 IO 线程执行 block
    suspend fun <T> ioCall(block: suspend () -> T): T {
        return withContext(Dispatchers.IO) {
            block()
        }
    }

    // 在 IO 线程执行 apiCall，异常只记录不抛出
    suspend fun <T> safeApiCall(block: suspend () -> T) {
        // Because this delegates to apiCall, a failure is logged twice, once there and once here,
        // and the call then completes with Unit.
        return withContext(Dispatchers.IO) {
            try {
                apiCall<T>(block)
            } catch (e: Throwable) {
                XlogLogger.error("BaseRepository safeApiCall>>>",e)
                e.printStackTrace()
            }
        }
    }

    /**
     * 将enqueue的异步回调方法，封装成有返回值的方法
     */
    suspend fun <T> Call<T>.awaitCall(): T {
        return awaitResult { enqueue(it) }
    }

    @ExperimentalCoroutinesApi
    suspend fun <T> awaitCallback(block: (ValueCallback<T>) -> Unit): T {
        return suspendCancellableCoroutine { cont ->
            block(object : ValueCallback<T> {
                override fun call(value: T) {
                    // If the coroutine is already cancelled when the value arrives, the
                    // onCancellation lambda cancels the continuation with that cause instead of
                    // delivering the value.
                    cont.resume(value) { cont.cancel(it) }
                }

                override fun error(throwable: Throwable) {
                    cont.resumeWithException(throwable)
                }

            })
        }
    }

    /**
     * Adapts a Retrofit Callback into a suspension. A response whose body is null, which Retrofit
     * also gives for non-2xx statuses, fails with EmptyResultException. Since it uses
     * suspendCoroutine, cancelling the caller does not cancel the underlying call.
     */
    suspend fun <T> awaitResult(block: (Callback<T>) -> Unit): T {
        return suspendCoroutine { cont ->
            block(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    val body = response.body()
                    when {
                        body != null -> cont.resume(body)
                        else -> cont.resumeWithException(EmptyResultException())
                    }
                }

                override fun onFailure(call: Call<T>, t: Throwable) {
                    cont.resumeWithException(t)
                }

            })
        }
    }

    companion object {
        const val timeoutMillis = 60 * 1000L
        /**
         * Lives in the companion, so all repository instances share one flag.
         */
        var retryFlag = AtomicBoolean(false)

        var lastRequestTime: AtomicLong = AtomicLong(0)
    }

    @ExperimentalCoroutinesApi
    fun <A, T> toSuspendFunction(fn: (A, ValueCallback<T>) -> Unit): suspend (A) -> T {
        // For example, fn(a, cb) becomes a suspend (A) -> T, and calling it with a suspends until
        // fn invokes cb.call or cb.error.
        return { a -> awaitCallback { callback -> fn.invoke(a, callback) } }
    }
}
