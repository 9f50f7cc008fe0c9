/*
 * Uploads a local file or content Uri to Alibaba OSS as a resumable upload, then builds the
 * resource description that the gen-id endpoint expects. uploadImage shows the full path. It
 * fetches a token from UploadRepository and hashes the file. It then calls uploadFile, which signs
 * each request through the repository and blocks until the SDK finishes. Finally it passes the
 * returned object key to createGenParameter and posts that description to genId. Uploads with a
 * positive id are registered in the companion map activeUploads, so cancelUpload on any instance
 * can stop them, and uploadFile drops the entry when the upload ends.
 */
package app.upload

import android.app.ContextProvider
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import app.datastore.AndroidUtil
import util.JsonUtils
import app.logging.LogHelper
import app.upload2.OssTokenInfo
import app.upload2.OssUploadToken
import app.upload2.UploadRepository
import app.util.FileUtil
import app.util.HashUtils
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.dranoro.xingjing.upload.UploadException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * MagaUploader 负责执行上传请求：
 * - 构建上传令牌；
 * - 生成业务需要的资源参数；
 * - 调用阿里 OSS SDK 完成分片上传。
 */
class MagaUploader {

    /**
     * Supplies tokens, signatures, the object path and gen-id calls; uploadFile calls it
     * synchronously from inside the SDK signer.
     */
    private val api = UploadRepository()
    /**
     * Record directory handed to the file-based ResumableUploadRequest; it is set once in init and
     * shared by every upload of this instance.
     */
    private val recordDir: File
    /**
     * Attached to every object uploaded by this instance through ObjectMetadata.setUserMetadata.
     */
    private val userMetadata = mutableMapOf<String, String>().apply {
        put("client-refer", "za")
    }

    companion object {
        const val TAG = "Uploader"
        const val DEBUG = true
        /**
         * Lives in the companion, so it is process-wide; it is a concurrent map because uploadFile
         * and cancelUpload may run on different threads.
         */
        val activeUploads = ConcurrentHashMap<Long, UploadTask>()
    }

    init {
        if (DEBUG) {
            OSSLog.enableLog()
        }
        val dataDir = getDataDir()
        recordDir = File(dataDir + "ossrecord/")
        // A plain file at the record path is deleted first so that mkdirs below can create the
        // directory; an existing directory is kept.
        if (!recordDir.isDirectory) {
            recordDir.delete()
        }
        if (!recordDir.exists()) {
            recordDir.mkdirs()
        }
    }

    /**
     * An unknown id does nothing, and anything thrown by cancel is only printed, so callers never
     * see a failure; uploadFile's finally may remove the same entry again, which is a no-op.
     */
    fun cancelUpload(uploadId: Long) {
        try {
            val uploadTask = activeUploads[uploadId]
            uploadTask?.cancel(uploadId)
            activeUploads.remove(uploadId)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * 构建生成 Id 接口所需的参数。
     */
    fun createGenParameter(
        mediaType: Int,
        source: File,
        mimeType: String,
        md5: String,
        objectKey: String,
        thumbUri: String?,
        isCover: Boolean = false,
    ): JSONObject {
        // Keys w, h and o are only set for mediaType 1 (video) and 2 (image); any other value
        // yields just the format, type, md5 and key fields.
        val json = JSONObject()

        when (mediaType) {
            1 -> {
                // 读取视频宽高信息，用于后续生成资源描述。
                val videoInfo = MediaUtil.getVideoInfo(source.absolutePath)
                json.put("w", videoInfo.width)
                json.put("h", videoInfo.height)
                json.put("o", videoInfo.orientation)
                Log.d("MagaUploader", "publish---createGenParameter mediaType is Video")
                // cover_type is added only for videos; for images isCover is ignored.
                if (isCover) {
                    json.put("cover_type", 1)
                }
            }

            2 -> {
                // 图片需要尝试读取 EXIF 或 BitmapFactory 获取尺寸。
                Log.d("MagaUploader", "publish--createGenParameter mediaType is Image")
                // If both EXIF and BitmapFactory fail, the description carries o=0, w=0, h=0.
                var rotation = 0
                var width = 0
                var height = 0
                try {
                    val exifInterface = ExifInterface(source.absolutePath)
                    rotation = exifInterface.getAttributeInt("Orientation", 1)
                    // Dimensions are read crosswise: ImageWidth becomes height and ImageLength
                    // becomes width. The check below keeps these swapped values only when
                    // Orientation is 6 or 8 and zeroes them otherwise, so the decoder is used
                    // instead. A missing tag gives -1, which also falls through to the decoder.
                    height = exifInterface.getAttributeInt("ImageWidth", -1)
                    width = exifInterface.getAttributeInt("ImageLength", -1)
                    if (rotation != 6 && rotation != 8) {
                        width = 0
                        height = 0
                    }
                } catch (e: Exception) {
                    Log.d("MagaUploader", "publish--Exception1 【" + e.message + "】")
                    e.printStackTrace()
                    width = 0
                    height = 0
                }
                // Example: a 4000x3000 EXIF image with Orientation 1 is zeroed here, so the
                // decoder reports w=4000, h=3000. With Orientation 6, EXIF gives w=3000, h=4000
                // and the decoder is skipped.
                if (width < 1 || height < 1) {
                    try {
                        val options = BitmapFactory.Options()
                        // Only the header is read into outWidth/outHeight and no pixels are
                        // allocated; max keeps any positive value already found.
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(source.absolutePath, options)
                        width = Math.max(width, options.outWidth)
                        height = Math.max(height, options.outHeight)
                    } catch (e2: Exception) {
                        Log.d("MagaUploader", "publish--Exception2 【" + e2.message + "】")
                        e2.printStackTrace()
                    }
                }
                json.put("o", rotation)
                json.put("w", width)
                json.put("h", height)
            }
        }
        // 根据 mime 类型得到文件格式。
        val formatIndex = mimeType.indexOf("/")
        // Example: image/jpeg gives fmt jpeg. A mime type without a slash, or one starting with
        // it, falls back to FileUtil.getFileName(source).
        val format = if (formatIndex > 0 && formatIndex < mimeType.length) {
            mimeType.substring(formatIndex + 1)
        } else {
            FileUtil.getFileName(source)!!
        }
        val isGif = mimeType.contains("gif")
        val isVoice = mimeType.contains("voice")
        val isVideo = mimeType.contains("video")
        json.put("fmt", format)
        // Substring checks in priority order video, gif, voice, else img; for example, video/gif
        // still yields video.
        json.put("restype", if (isVideo) "video" else if (isGif) "gif" else if (isVoice) "voice" else "img")
        json.put("md5b64", md5)
        // resid and uri both hold the object key; uploadImage later looks up the gen-id reply
        // under that same key.
        json.put("resid", objectKey)
        json.put("uri", objectKey)
        // thumb_uri is omitted when null or empty.
        if (thumbUri != null && thumbUri.isNotEmpty()) {
            json.put("thumb_uri", thumbUri)
        }
        return json
    }

    fun getDataDir(): String {
        // Yields <filesDir>/data/ with a trailing slash, which init relies on when it appends
        // ossrecord/.
        val dir = ContextProvider.get().filesDir.path + "/" + "data" + "/"
        val fd = File(dir)
        if (!fd.exists()) {
            fd.mkdirs()
        }
        return dir
    }

    /**
     * Runs the call synchronously on the calling thread; the returned body may be null.
     */
    fun sendGenIdRequest(genIdJson: JSONObject): JSONObject? {
        val call = api.genId(genIdJson)
        val response = call.execute()
        return response.body()
    }

    suspend fun fetchUploadToken(type: String): OssTokenInfo {
        return api.getOssToken(type)
    }

    /**
     * 上传单个文件到 OSS，并触发进度回调。
     */
    @Throws(Exception::class)
    fun uploadFile(
        uploadId: Long? = 0L,
        file: File,
        uri: Uri? = null,
        md5: String,
        mimeType: String?,
        ossUploadToken: OssUploadToken,
        progress: ProgressListener,
        resultCallback: ((String, String) -> Unit)? = null,
    ): String {
        // Blocks the calling thread for the whole upload and throws on SDK failure, which is why
        // uploadImage runs it on Dispatchers.IO. On success it reports to progress.onComplete and
        // returns the object key from the SDK result. An uploadId that is null or not positive is
        // never registered, so such an upload cannot be cancelled by id.
        val path = ossUploadToken.path
        val bucketName = ossUploadToken.bucket
        val endpoint = ossUploadToken.endpoint
        // This holds the last signature returned to the SDK so it can be handed to
        // resultCallback. It is "" when signing failed.
        var signContent = ""

        // The SDK calls signContent with the string to sign and may do so more than once per
        // upload; each call makes a blocking repository request. A JSON or IO error, an
        // unsuccessful response or a missing body all return an empty signature; other exceptions
        // propagate into the SDK.
        val credentialProvider = object : OSSCustomSignerCredentialProvider() {
            override fun signContent(content: String): String {
                try {
                    val jsonObject = JSONObject()
                    jsonObject.put("cont", content)
                    // 从业务方获取 OSS 签名。
                    val response = api.requestOssSign(jsonObject).execute()
                    Log.d("MagaUploader", "publish---signContent--cont is $content")
                    if (response.isSuccessful) {
                        val ossToken = response.body()
                        if (ossToken != null) {
                            Log.d("MagaUploader", "publish---signContent--ossToken appsig received")
                            // A null appsig also ends up as an empty signature, but it is returned
                            // through this path.
                            signContent = ossToken.appsig ?: ""
                            return signContent
                        }
                    }
                } catch (e: JSONException) {
                    Log.d("MagaUploader", "publish---2-JsonException 【" + e.message + "】")
                    e.printStackTrace()
                } catch (e: IOException) {
                    Log.d("MagaUploader", "publish---3-IOException 【" + e.message + "】")
                    e.printStackTrace()
                }
                Log.d("MagaUploader", "publish---signContent--cont is empty!!!!!")
                signContent = ""
                return signContent
            }
        }

        // Timeouts are in milliseconds.
        val conf = ClientConfiguration().apply {
            connectionTimeout = 10000 // 连接超时 10 秒。
            socketTimeout = 30000 // Socket 超时 30 秒。
            maxConcurrentRequest = 10 // 最大并发请求数。
            maxErrorRetry = 3 // 失败后重试次数。
        }
        val ossClient = OSSClient(ContextProvider.get(), endpoint, credentialProvider, conf)
        // The object key comes from buildPath applied to the token path, not from the file name.
        val filePath = api.buildPath(path)

        // On Android 11 and later, a valid Uri is uploaded directly and the request is built
        // without recordDir, and file is then unused. Otherwise the file path is read and records
        // go to recordDir.
        val resumableUploadRequest = if (AndroidUtil.isAndroid11OrLater() && AndroidUtil.isValidUri(uri)) {
            Log.d(TAG, "upload use uri : $uri")
            ResumableUploadRequest(bucketName, filePath, uri)
        } else {
            Log.d(TAG, "upload use file : ${file.path}")
            ResumableUploadRequest(bucketName, filePath, file.absolutePath, recordDir.absolutePath)
        }
        // 通过进度回调驱动 UI 展示当前上传状态。
        resumableUploadRequest.progressCallback =
            OSSProgressCallback<ResumableUploadRequest> { _, currentSize, totalSize ->
                progress.onProgress(totalSize, currentSize)
            }
        // contentType is null when the caller passes no mime type. The md5 travels in a custom
        // meta header, and the ACL header stores the object as public-read.
        val metadata = ObjectMetadata().apply {
            contentType = mimeType
            setHeader("x-oss-meta-all-md5", md5)
            setHeader("x-oss-object-acl", "public-read")
            setUserMetadata(userMetadata)
        }
        resumableUploadRequest.metadata = metadata

        // On cancel, the SDK is asked to delete the multipart upload rather than keep it for
        // resuming.
        resumableUploadRequest.setDeleteUploadOnCancelling(true)

        val startTime = SystemClock.elapsedRealtime()

        // Registration happens before the blocking call so cancelUpload can reach the task while
        // it runs; the 0L used by uploadImage is never registered.
        uploadId?.let {
            if (it > 0L) {
                activeUploads[it] = UploadTask(it, ossClient, resumableUploadRequest)
            }
        }
        // This blocks the calling thread until the upload completes or throws; either way the
        // task leaves activeUploads.
        val resumableUploadResult = try {
            ossClient.resumableUpload(resumableUploadRequest)
        } finally {
            uploadId?.let {
                activeUploads.remove(it)
            }
        }
        val endTime = SystemClock.elapsedRealtime()
        val costTime = (endTime - startTime)
        Log.e(TAG, " $uploadId upload cost time>>>$costTime")
        // Runs before onComplete and before the key is returned, so an exception thrown here skips
        // both.
        resultCallback?.invoke(
            resumableUploadResult.requestId,
            signContent
        )

        // Mirrors the SDK result for the listener only; the caller gets just the object key.
        val result = JSONObject().apply {
            put("request_id", resumableUploadResult.requestId)
            put("request_headers", JsonUtils.toJson(resumableUploadResult.responseHeader))
            put("status_code", resumableUploadResult.statusCode)
            put("serverCRC", resumableUploadResult.serverCRC)
            put("bucket", resumableUploadResult.bucketName)
            put("objectKey", resumableUploadResult.objectKey)
            put("eTag", resumableUploadResult.eTag)
            put("location", resumableUploadResult.location)
        }

        progress.onComplete(result)
        return resumableUploadResult.objectKey!!
    }

    /**
     * onProgress receives total first and current second, the reverse of the order in the SDK
     * callback that uploadFile forwards.
     */
    interface ProgressListener {
        fun onProgress(total: Long, current: Long)
        fun onComplete(result: JSONObject)
    }

    /**
     * Default listener used by uploadImage; it only logs.
     */
    class LoggingProgressListener : ProgressListener {
        override fun onProgress(total: Long, current: Long) {
            LogHelper.debugTagged(TAG, "onProgress:$current/$total")
        }

        override fun onComplete(result: JSONObject) {
            LogHelper.debugTagged(TAG, "onComplete:$result")
        }
    }

    /**
     * Runs on Dispatchers.IO: it gets a token for type, hashes the file and uploads with id 0. It
     * then describes the result as mediaType 2 using the returned key and posts {res:
     * [description], type} to genId. The reply must hold resinfo with an entry under that key, and
     * either one missing throws UploadException.
     */
    @Throws(Exception::class)
    suspend fun uploadImage(file: File, type: String): JSONObject = withContext(Dispatchers.IO) {
        val token = fetchUploadToken(type)
        val md5 = HashUtils.fileMd5(file)
        val mimeType = MediaUtil.getMimeType(file, "image")
        val ossToken = OssUploadToken(token.bucket, token.endpoint, token.path)
        val uri = uploadFile(0L, file, null, md5!!, mimeType, ossToken, LoggingProgressListener())
        val res = createGenParameter(2, file, mimeType, md5, uri, null)

        val request = JSONObject()
        val resArr = JSONArray()
        resArr.put(res)

        request.put("res", resArr)
        request.put("type", type)

        val call = api.genId(request)
        // Blocks one IO dispatcher thread until the gen-id reply arrives.
        val response = call.execute()

        val json = response.body()!!
        val resInfo = json.optJSONObject("resinfo")
        if (resInfo == null) {
            throw UploadException("resinfo is null")
        }
        // Example: a key of a/b.jpg is looked up as resinfo["a/b.jpg"].
        val resource = resInfo.optJSONObject(uri) ?: throw UploadException("resource result is null")
        return@withContext resource
    }
}
