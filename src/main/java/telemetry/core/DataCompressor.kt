/*
 * Compresses a byte array in one pass with java.util.zip's Deflater at default settings, producing
 * zlib-format output.
 */
package telemetry.core

import java.io.ByteArrayOutputStream
import java.util.zip.Deflater

object DataCompressor {
    val instance get() = this

    fun deflate(data: ByteArray): ByteArray {
        val deflater = Deflater()
        deflater.setInput(data)
        val out = ByteArrayOutputStream(data.size)

        // Compress the data
        deflater.finish()
        val buffer = ByteArray(1024 * 4)

        // Because finish() was already called, the loop drains 4 KB chunks until the whole stream
        // is written. end() then frees the native state.
        while (!deflater.finished()) {
            val byteCount = deflater.deflate(buffer)
            out.write(buffer, 0, byteCount)
        }

        // Get the compressed data
        out.close()
        deflater.end()

        return out.toByteArray()
    }
}
