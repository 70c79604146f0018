// Stand-in for Fresco: only what this project calls.
package com.facebook.cache.common

import java.io.IOException
import java.io.OutputStream

interface WriterCallback {
    @Throws(IOException::class)
    fun write(outputStream: OutputStream)
}
