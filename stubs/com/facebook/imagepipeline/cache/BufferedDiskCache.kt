// Stand-in for Fresco: only what this project calls.
package com.facebook.imagepipeline.cache

import com.facebook.imagepipeline.image.EncodedImage
import java.io.OutputStream

class BufferedDiskCache {
    companion object {
        fun a(image: EncodedImage, cache: BufferedDiskCache, out: OutputStream) { out.write(image.bytes) }
    }
}
