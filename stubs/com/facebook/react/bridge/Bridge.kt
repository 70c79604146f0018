// Stand-in for React Native: only what this project calls.
package com.facebook.react.bridge

interface Promise

class WritableMap : HashMap<String, Any?>() {
    fun putDouble(key: String, value: Double) { put(key, value) }
    fun putString(key: String, value: String?) { put(key, value) }
}

object Arguments {
    fun createMap() = WritableMap()
}
