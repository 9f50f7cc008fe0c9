/*
 * Wraps one resumable upload request together with its object storage client; cancel aborts that
 * request through the client.
 */
package app.upload

import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest

/**
 * A running resumable upload. Cancelling aborts its multipart upload on the object storage, so
 * the parts still to come are refused and the upload fails.
 */
class UploadTask(val id: Long, private val client: OSSClient, private val request: ResumableUploadRequest) {
    fun cancel(uploadId: Long) {
        client.abortResumableUpload(request)
    }
}
