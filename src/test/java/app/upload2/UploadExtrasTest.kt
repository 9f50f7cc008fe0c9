/*
 * Runs the Kotlin upload helpers against an ApiServer with a signed-in member (mid 1002, token
 * t2). MagaUploader.uploadImage and UploadRepository.uploadAudio each put the file on the
 * OssServer that UploadEndpoints attaches to the server and answer with a JSON resource. The image
 * is read back by the single stored key and the audio by the uri it returns, and both must hold
 * the exact file bytes. An empty audio file must fail with UploadException.
 */
package app.upload2

import android.provider.Settings
import android.util.Base64
import app.account.AppInfo
import app.api.ApiConfig
import app.upload.MagaUploader
import com.dranoro.xingjing.upload.UploadException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.ApiServer
import standin.ShadowNumericInetAddresses
import standin.UploadEndpoints
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowNumericInetAddresses::class])
class UploadExtrasTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        // the host's part: the device has an ANDROID_ID
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        server = ApiServer.start()
        ApiConfig.apiHost = server.host()
        ApiConfig.INSTANCE.setUseHttp(true)
        AppInfo.setMid(1002)
        AppInfo.setToken("t2")
    }

    @After
    fun tearDown() {
        server.stop()
        // The OssServer is found again through UploadEndpoints.of(server) and stopped separately
        // from the API server.
        UploadEndpoints.of(server).oss.stop()
    }

    @Test
    fun uploadImageAnswersTheResourceOfItsObject() = runBlocking {
        val gif = File.createTempFile("one", ".gif")
        gif.writeBytes(Base64.decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7", Base64.DEFAULT))

        // The key checked below starts with "post/", the folder passed here.
        val res = MagaUploader().uploadImage(gif, "post")

        // The answer names the type as gif and carries a positive id.
        assertEquals("gif", res.getString("restype"))
        assertTrue(res.getLong("id") > 0)
        val key = UploadEndpoints.of(server).oss.keys().single()
        assertTrue(key, key.startsWith("post/"))
        assertArrayEquals(gif.readBytes(), UploadEndpoints.of(server).oss.`object`(key))
    }

    @Test
    fun uploadAudioSendsTheFileAndRefusesAnEmptyOne() = runBlocking {
        val voice = File.createTempFile("voice", ".amr")
        // Six header bytes plus 2000 bytes counting 0, 1, … 255 and wrapping back to 0, since
        // toByte keeps only the low eight bits: 2006 bytes in all.
        voice.writeBytes("#!AMR\n".toByteArray() + ByteArray(2000) { it.toByte() })

        val res = UploadRepository().uploadAudio(voice.path, "amr")

        assertEquals("voice", res.getString("restype"))
        // The returned uri is the object key itself.
        assertArrayEquals(voice.readBytes(), UploadEndpoints.of(server).oss.`object`(res.getString("uri")))
        val empty = File.createTempFile("empty", ".amr")
        // runCatching turns the thrown exception into a value so that its type and message can be
        // checked.
        val refused = runCatching { UploadRepository().uploadAudio(empty.path, "amr") }.exceptionOrNull()
        assertTrue(refused is UploadException)
        assertEquals("uploadAudio: file length is 0", refused?.message)
    }
}
