/*
 * Returns the emoji metadata slice of an OpenType font by walking its table records to the meta
 * table, then walking that table's data maps.
 */
package readers

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

object MetadataReader {
    private const val META_TAG = 0x6D657461
    private const val EMJI_TAG = 0x456D6A69

    /** The data of the `Emji` entry in the `meta` table of the OpenType font in [buffer]. */
    @Throws(IOException::class)
    fun read(buffer: ByteBuffer): ByteBuffer {
        // Absolute reads on a big-endian duplicate leave the caller's buffer position and limit
        // alone.
        val font = buffer.duplicate().order(ByteOrder.BIG_ENDIAN)
        val tables = font.getShort(4).toInt() and 0xFFFF
        for (i in 0 until tables) {
            val record = 12 + 16 * i
            if (font.getInt(record) != META_TAG) continue
            val meta = font.getInt(record + 8)
            for (j in 0 until font.getInt(meta + 12)) {
                val map = meta + 16 + 12 * j
                if (font.getInt(map) == EMJI_TAG) {
                    // Map offsets count from the start of the meta table. In the test font, meta
                    // sits at 44 and the map offset is 40, so the data starts at 84 and is 3 bytes
                    // long.
                    val start = meta + font.getInt(map + 4)
                    font.limit(start + font.getInt(map + 8))
                    font.position(start)
                    return font.slice()
                }
            }
        }
        throw IOException("Cannot read metadata.")
    }
}
