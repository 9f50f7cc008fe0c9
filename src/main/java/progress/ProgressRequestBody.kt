/*
 * Streams a file into an OkHttp request body and reports progress to a callback after each chunk
 * reaches the sink.
 */
package progress

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.FileInputStream

/**
 * A file as a request body that reports each chunk written: (bytes written, total, done).
 */
class ProgressRequestBody(
    private val file: File,
    private val listener: (Long, Long, Boolean) -> Unit,
) : RequestBody() {
    override fun contentType(): MediaType? = MediaType.get("application/octet-stream")

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var written = 0L
        val buffer = ByteArray(8192)
        FileInputStream(file).use { input ->
            while (true) {
                val n = input.read(buffer)
                if (n == -1) break
                sink.write(buffer, 0, n)
                written += n
                // Runs on the writing thread after each chunk of up to 8192 bytes. A 20000-byte
                // file typically reports 8192, 16384, then 20000 with done set to true, and an
                // empty file never reports.
                listener(written, total, written == total)
            }
        }
    }
}
