package typefaces

import android.content.Context
import android.graphics.Typeface
import androidx.emoji2.text.FontInfo

class TypefaceFactory {
    /** The typeface of the font file at the first result's uri, in [style]; null when there is none. */
    fun createFromFontInfo(context: Context, fonts: Array<FontInfo>, style: Int): Typeface? {
        // Only the first result is used. A result without a uri or path gives null.
        val path = fonts.firstOrNull()?.uri?.path ?: return null
        return Typeface.create(Typeface.createFromFile(path), style)
    }

    companion object {
        val impl = TypefaceFactory()
    }
}
