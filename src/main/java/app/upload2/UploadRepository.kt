/*
 * Wraps a lazily built upload service so callers can upload audio files and fetch OSS tokens. The
 * two suspend methods move to the IO dispatcher, run their Call synchronously, and turn a failed
 * response or a null body into an exception. genId and requestOssSign return the Call unexecuted,
 * so the caller chooses the thread.
 */
package app.upload2

import app.api.ApiConfig
import app.logging.XlogLogger
import progress.ProgressRequestBody
import app.repository.BaseRepository
import com.dranoro.xingjing.upload.OssTokenException
import com.dranoro.xingjing.upload.UploadException
import com.dranoro.xingjing.upload.api.MamaUploadService
import com.dranoro.xingjing.upload.api.OSSToken
import kotlinx.coroutines.Dispatchers
import java.io.File
import kotlinx.coroutines.withContext
import org.json.JSONObject
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call

class UploadRepository : BaseRepository() {
    /**
     * Built on first use through createService, which hands the work to ApiConfig.
     */
    private val service: MamaUploadService by lazy { createService(MamaUploadService::class.java) }

    fun genId(info:JSONObject):Call<JSONObject> {
        return service.genId(info)
    }

    fun <S> createService(serviceClass: Class<S>): S = ApiConfig.createService(serviceClass)

    // Spreads a random UUID over two directory levels below dir
    fun buildPath(dir: String): String {
        val uuid = java.util.UUID.randomUUID().toString()
        val h0 = uuid.substring(0, 2)
        val h1 = uuid.substring(2, 4)
        // A random UUID string always has 36 characters, so these substrings cannot fail; for
        // example "1a2b3c4d-..." gives dir/1a/2b/3c4d-..., with the hyphens kept in the last part.
        val h2 = uuid.substring(4)
        return "$dir/$h0/$h1/$h2"
    }

    suspend fun uploadAudio(
        filePath: String,
        format: String
    ): JSONObject = withContext(Dispatchers.IO) {
        if (filePath.isEmpty()) {
            throw UploadException("uploadAudio: file is empty")
        }
        val audioFile = File(filePath)
        // File.length() returns 0 for a missing file, so a wrong path is also rejected here.
        if (audioFile.length() <= 0L) {
            throw UploadException("uploadAudio: file length is 0")
        }

        val requestJson = JSONObject()
        ApiConfig.INSTANCE.addCommonParams(requestJson)
        requestJson.put("format", format)
        // The common params and the format go as their own part, next to the file part.
        val tokenBody = RequestBody.create(MediaType.get("multipart/form-data"), requestJson.toString())

        // Upload progress is not reported
        val progressBody = ProgressRequestBody(audioFile) { _, _, _ -> }

        val filePart = MultipartBody.Part.createFormData("file", audioFile.name, progressBody)
        val call = service.uploadAudio(filePart, tokenBody)
        // execute() blocks, which is why the whole body runs on Dispatchers.IO.
        val response = call.execute()
        if (response.isSuccessful) {
            return@withContext response.body() ?: throw UploadException("uploadAudio body is null")
        } else {
            throw UploadException("uploadAudio failed:${response.code()} msg:${response.message()}")
        }
    }

    suspend fun getOssToken(type: String): OssTokenInfo = withContext(Dispatchers.IO) {
        val requestJson = JSONObject()
        requestJson.put("version", 1)
        requestJson.put("type", type)

        val call = service.getOssToken(requestJson)
        XlogLogger.debug("Uploader", "publish---getOssToken")
        val response = call.execute()
        if (!response.isSuccessful) {
            XlogLogger.debug("Uploader", "init oss upload init():${response.message()}")
            throw OssTokenException("can't get oss token:${response.code()} msg:${response.message()}")
        }
        // A null body raises OssTokenException, not UploadException, so callers can tell token
        // failures apart.
        return@withContext response.body() ?: throw OssTokenException("can't get oss token:ossTokenJson is null ")
    }

    /**
     * Nothing is sent until the caller executes or enqueues the returned Call.
     */
    fun requestOssSign(info: JSONObject): Call<OSSToken> {
        return service.getOssSign(info)
    }
}
