// Stand-in for React Native: only what this project calls.
package com.facebook.react.modules.devloading

class DevLoadingModule {
    var runs = 0

    companion object {
        fun b(module: DevLoadingModule) { module.runs++ }
    }
}
