// Stand-in for React Native Gesture Handler: only what this project calls.
package com.swmansion.gesturehandler.react

class RNGestureHandlerModule {
    var runs = 0

    companion object {
        fun a(module: RNGestureHandlerModule) { module.runs++ }
    }
}

class RNGestureHandlerRootHelper {
    var runs = 0

    companion object {
        fun a(helper: RNGestureHandlerRootHelper) { helper.runs++ }
    }
}
