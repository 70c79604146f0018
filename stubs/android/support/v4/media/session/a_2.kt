// Stand-in for the Android support library: only what this project calls.
package android.support.v4.media.session

import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.io.IOException
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

class a_2 {
    companion object {
        /** The file at [uri], mapped read-only; null when it can't be opened. */
        fun E(context: Context, uri: Uri): MappedByteBuffer? = try {
            FileInputStream(uri.path).channel.use { it.map(FileChannel.MapMode.READ_ONLY, 0, it.size()) }
        } catch (e: IOException) {
            null
        }
    }
}
