// Stand-in for Fresco: only what this project calls.
package com.facebook.imagepipeline.image

class EncodedImage(val bytes: ByteArray)
