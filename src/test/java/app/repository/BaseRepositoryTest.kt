/*
 * Routes /refuse on an ApiServer to an ApiError with code 100 and calls it through a Retrofit
 * suspend service built by ApiConfig. BaseRepository.apiCall must then raise ClientErrorException
 * carrying that code and set the shared retryFlag.
 */
package app.repository

import app.api.ApiConfig
import com.solvevio.network.ClientErrorException
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.http.Body
import retrofit2.http.POST
import standin.ApiError
import standin.ApiServer

@RunWith(RobolectricTestRunner::class)
class BaseRepositoryTest {
    interface Service {
        @POST("/refuse")
        suspend fun refuse(@Body body: JSONObject): JSONObject
    }

    @Test
    fun code100FromASuspendCallSetsTheRetryFlagAndIsRethrown() {
        val server = ApiServer.start()
        server.route("/refuse") { throw ApiError(100, "again") }
        ApiConfig.apiHost = server.host()
        ApiConfig.INSTANCE.setUseHttp(true)
        val service = ApiConfig.createService(Service::class.java)
        // Cleared first, so a true value afterwards can only come from this call.
        BaseRepository.retryFlag.set(false)
        try {
            runBlocking { BaseRepository().apiCall { service.refuse(JSONObject()) } }
            // Reached only if apiCall returns normally; AssertionError is not a
            // ClientErrorException, so the catch below lets it through.
            throw AssertionError("no error")
        } catch (e: ClientErrorException) {
            assertEquals(100, e.errCode())
        } finally {
            server.stop()
        }
        assertTrue(BaseRepository.retryFlag.get())
    }
}
