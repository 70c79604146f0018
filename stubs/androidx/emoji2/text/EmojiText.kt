// Stand-in for AndroidX Emoji2: only what this project calls.
package androidx.emoji2.text

import android.content.Context
import android.net.Uri
import java.io.File
import metadata.MetadataRepo

/** The result of a font fetch: the font file's [uri] and a [resultCode], 0 when it is OK. */
class FontInfo(val uri: Uri, val resultCode: Int)

abstract class MetadataRepoLoaderCallback {
    abstract fun onLoaded(repo: MetadataRepo)
    abstract fun onFailed(throwable: Throwable?)
}

/** The font loader: context [a], lock [d], callback [h] until [b] cleans it up. */
class r_2(val a: Context, private val uri: Uri, var h: MetadataRepoLoaderCallback?) {
    val d = Any()

    fun c() = FontInfo(uri, if (File(uri.path!!).exists()) 0 else 1)

    fun b() {
        synchronized(d) { h = null }
    }
}
