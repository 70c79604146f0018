/*
 * Loads emoji metadata from a hand-built font file and checks that both success and each failure
 * reach the loader callback.
 */
package app.dispatch

import android.net.Uri
import androidx.emoji2.text.MetadataRepoLoaderCallback
import androidx.emoji2.text.r_2
import metadata.MetadataRepo
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class EmojiMetadataTest {
    private val emji = byteArrayOf(7, 8, 9)
    private val callback = object : MetadataRepoLoaderCallback() {
        var repo: MetadataRepo? = null
        var error: Throwable? = null
        override fun onLoaded(repo: MetadataRepo) { this.repo = repo }
        override fun onFailed(throwable: Throwable?) { error = throwable }
    }

    /** A font with a `head` record, then a `meta` table whose second data map is `Emji`. */
    private fun font(meta: Int = 0x6D657461): Uri {
        // The header lists two records: head at 12, and meta at 28 pointing to offset 44. The meta
        // table lists two maps, and the second map points 40 bytes past 44, to the three bytes at
        // 84.
        val font = ByteBuffer.allocate(95)
            .putInt(0x00010000).putShort(2).putShort(0).putInt(0)
            .putInt(0x68656164).putInt(0).putInt(0).putInt(0)
            .putInt(meta).putInt(0).putInt(44).putInt(51)
            .putInt(1).putInt(0).putInt(0).putInt(2)
            .putInt(0x646C6E67).putInt(40).putInt(0)
            .putInt(0x456D6A69).putInt(40).putInt(emji.size).put(emji)
        // A real file is needed because TypefaceFactory builds the typeface from the uri's path.
        val file = File.createTempFile("emoji", ".ttf")
        file.writeBytes(font.array())
        return Uri.fromFile(file)
    }

    /**
     * Code 12 runs the load on the calling thread, so the callback has already been called when
     * this returns.
     */
    private fun load(uri: Uri) = r_2(RuntimeEnvironment.getApplication(), uri, callback).also { DispatchRunnable(it, 12).run() }

    @Test
    fun metadataOfTheFetchedFontReachesTheCallback() {
        val loader = load(font())
        val data = callback.repo!!.metadata
        assertArrayEquals(emji, ByteArray(data.remaining()).also { data.get(it) })
        assertNotNull(callback.repo!!.typeface)
        assertNull(loader.h)
    }

    @Test
    fun failuresReachOnFailedAndTheLoaderIsCleanedUp() {
        val missing = load(Uri.fromFile(File("/no/such/font.ttf")))
        // A missing file fails before any metadata is read.
        assertEquals("fetchFonts result is not OK. (1)", callback.error!!.message)
        assertNull(missing.h)
        // Replacing the meta tag leaves no record for MetadataReader to find, so it throws.
        load(font(meta = 0x636D6170))
        assertEquals("Cannot read metadata.", callback.error!!.message)
        assertNull(callback.repo)
    }
}
