// Stand-in for Fresco's OkHttp backend: only what this project calls.
package com.facebook.imagepipeline.backends.okhttp3

import calls.RequestCall

class `OkHttpNetworkFetcher$fetchWithRequest$1` {
    companion object {
        var last: RequestCall? = null

        fun a(call: RequestCall) { last = call }
    }
}
