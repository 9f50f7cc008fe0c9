/*
 * Reads file headers and video metadata directly, falling back to the file extension or to zero
 * when the file says nothing.
 */
package app.upload

import android.media.MediaMetadataRetriever
import java.io.File
import java.io.FileInputStream

/** Media facts read from the files themselves: the MIME type and a video's size and rotation. */
object MediaUtil {
    class VideoInfo(val width: Int, val height: Int, val orientation: Int)

    /**
     * The MIME type by the file's first bytes (JPEG, PNG, GIF, WebP, MP4), else "<kind>/<file
     * extension>", e.g. "image/heic" for a photo.heic of kind "image".
     */
    @JvmStatic
    fun getMimeType(file: File, kind: String): String {
        /**
         * Up to 12 bytes are read in one call; n is how many arrived, and -1 for an empty or
         * unreadable file, so every check below fails and the extension decides.
         */
        val head = ByteArray(12)
        val n = try {
            FileInputStream(file).use { it.read(head) }
        } catch (e: Exception) {
            -1
        }
        /**
         * Checks against n so a short file never matches on the zero bytes left in head; e.g. a
         * 6-byte file cannot match WEBP at offset 8.
         */
        fun at(offset: Int, text: String) =
            n >= offset + text.length && text.indices.all { head[offset + it] == text[it].code.toByte() }
        /**
         * Without a match the extension is lowercased: clip.MOV of kind video gives "video/mov",
         * and a name without an extension gives "video/".
         */
        return when {
            n >= 3 && head[0] == 0xFF.toByte() && head[1] == 0xD8.toByte() && head[2] == 0xFF.toByte() -> "image/jpeg"
            n >= 4 && head[0] == 0x89.toByte() && at(1, "PNG") -> "image/png"
            at(0, "GIF8") -> "image/gif"
            at(0, "RIFF") && at(8, "WEBP") -> "image/webp"
            at(4, "ftyp") -> "video/mp4"
            else -> "$kind/${file.extension.lowercase()}"
        }
    }

    /** The video's width, height and rotation in degrees; 0 for what the file does not tell. */
    @JvmStatic
    fun getVideoInfo(path: String): VideoInfo {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            fun read(key: Int) = retriever.extractMetadata(key)?.toIntOrNull() ?: 0
            return VideoInfo(
                read(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),
                read(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT),
                read(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION),
            )
        } finally {
            // Released even when setDataSource throws.
            retriever.release()
        }
    }
}
