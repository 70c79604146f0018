package metadata

import android.graphics.Typeface
import java.nio.ByteBuffer

/** The emoji font's [typeface] and its [metadata]. */
class MetadataRepo(val typeface: Typeface, val metadata: ByteBuffer)
