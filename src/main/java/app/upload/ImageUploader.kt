/*
 * Uploads a list of local image files one by one on the IO dispatcher, then registers them all in
 * one request and returns the numeric ids of image-type results. Each file's upload listener
 * reports progress against the combined byte size of all files, and that progress is posted to
 * progressCallback on the main scope. completeCallback gets the id list, or null when the response
 * lacks "resinfo" or uploadImages catches an error.
 */
package app.upload

import app.logging.XlogLogger
import app.upload2.OssUploadToken
import app.util.HashUtils
import com.dranoro.xingjing.upload.UploadException
import com.tencent.mars.xlog.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import kotlin.math.roundToInt

class ImageUploader(
    val progressCallback: (Float) -> Unit,
    val completeCallback: (List<Long>?) -> Unit
) {
    private val remote = MagaUploader()

    private val scope = MainScope()
    /**
     * Upload progress never goes past 0.95. With totalSize 1000, currentSize 400 and current 100,
     * the value is 500/1000*100*0.95 = 47.5, which rounds to 48 and is reported as 0.48.
     */
    private val progressScale = 0.95f // 进度条的比例

    suspend fun upload(fileList: List<String>,sceneType:String = ""): Unit = withContext(Dispatchers.IO) {
        val uploadToken = remote.fetchUploadToken(sceneType)
        // Sizes of all files are summed before any upload so every progress value shares one
        // denominator; currentSize counts bytes of files already finished.
        var totalSize = 0L
        var currentSize = 0L
        fileList.forEach { file ->
            val mediaFile = File(file)
            totalSize += mediaFile.length()
        }
        val res = JSONArray()
        for (file in fileList) {
            val mediaFile = File(file)
            // hash
            val md5 = HashUtils.fileMd5(mediaFile)
            val mimeType = MediaUtil.getMimeType(mediaFile, "image")
            // upload
            if(!uploadToken.endpoint.startsWith("https")){
                uploadToken.endpoint = uploadToken.endpoint.replace("http", "https")
            }
            val ossToken = OssUploadToken(
                uploadToken.bucket,
                uploadToken.endpoint,
                uploadToken.objectKey
            )
            val sourceSize = mediaFile.length()
            XlogLogger.debug("DraftManager","publish---sourceSize is 【${sourceSize}】")
            // The returned object key is passed into createGenParameter below to describe this
            // file in the registration request.
            val retObjectKey = remote.uploadFile(
                0,
                mediaFile,
                null,
                md5,
                mimeType,
                ossToken,
              object :MagaUploader.ProgressListener{
                    override fun onProgress(
                        total: Long,
                        current: Long
                    ) {
                        val value =
                            (((currentSize + current).toFloat() / totalSize.toFloat()) * 100f * progressScale).roundToInt()
                        XlogLogger.debug(
                            "Uploader",
                            "publish---onProgress:$current/$total, total: $currentSize/${totalSize}, progress: $value"
                        )
                        scope.launch {
                            val realProgress = value.toFloat() / 100.0f
                            progressCallback.invoke(realProgress)
                        }
                    }

                    override fun onComplete(data: JSONObject) {
                        XlogLogger.debug("Uploader", "publish---objectKey--onComplete:$data")
                        // Adding the whole file size here lets the next file's onProgress add its
                        // own partial bytes on top of finished files.
                        currentSize += sourceSize
                        val value = ((currentSize.toFloat() / totalSize.toFloat()) * 100f * progressScale).roundToInt()
                        scope.launch {
                            val realProgress = value.toFloat() / 100.0f
                            progressCallback.invoke(realProgress)
                        }
                    }

                },
                ::ignoreUploadResult
            )

            val resObj = remote.createGenParameter(2, mediaFile, mimeType, md5, retObjectKey, null)
            res.put(resObj)
        }

        // upload id
        val metaJson = JSONObject()
        metaJson.put("res", res)
        metaJson.put("type", "post")
        val uploadJson = remote.sendGenIdRequest(metaJson)
        val info =
            uploadJson?.optJSONObject("resinfo")
        // A missing "resinfo" ends the upload with a null result instead of throwing.
        if (uploadJson?.optJSONObject("resinfo") == null) {
            scope.launch {
                    completeCallback.invoke(null)
            }
            return@withContext
        }
        info ?: throw UploadException("resinfo is null")
        val imgIds = arrayListOf<Long>()
        info.keys().forEach { resId ->
            val imgInfo = info.get(resId) as JSONObject
            val restype = imgInfo.optString("restype", "")
            val resid = imgInfo.getLong("id")
            // Only entries whose restype is webp, img or gif (any case) are kept; the id order
            // follows the key iteration of the resinfo object.
            when {
                "webp".equals(restype, ignoreCase = true) -> imgIds.add(resid)
                "img".equals(restype, ignoreCase = true) -> imgIds.add(resid)
                "gif".equals(restype, ignoreCase = true) -> imgIds.add(resid)
                else -> null
            }
        }
        scope.launch { completeCallback.invoke(imgIds) }
    }

    /**
     * Passed as the result callback of uploadFile; the request id and sign are discarded.
     */
    private fun ignoreUploadResult(requestId: String, sign: String) {

    }

    /**
     * Runs upload with the default empty sceneType; any Throwable is logged and reported as a null
     * result on the main scope.
     */
    fun uploadImages(fileList: List<String>) {
        scope.launch {
            try {
                upload(fileList)
            } catch (ex: Throwable) {
                Log.e("Uploader", ex.toString())
                completeCallback.invoke(null)
            }
        }
    }

}
