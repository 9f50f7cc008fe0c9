package app.upload2

import com.google.gson.annotations.SerializedName

/**
 * Where uploads go: the object storage bucket and endpoint, and the folders the server lets this
 * upload use (path; objectKey, the folder of this token).
 */
class OssTokenInfo(
    val bucket: String = "",
    var endpoint: String = "",
    val path: String = "",
    @SerializedName("object_key")
    val objectKey: String = "",
)
