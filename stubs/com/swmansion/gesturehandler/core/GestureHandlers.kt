// Stand-in for React Native Gesture Handler: only what this project calls.
package com.swmansion.gesturehandler.core

class FlingGestureHandler {
    var runs = 0

    companion object {
        fun b(handler: FlingGestureHandler) { handler.runs++ }
    }
}

class HoverGestureHandler {
    var runs = 0

    companion object {
        fun b(handler: HoverGestureHandler) { handler.runs++ }
    }
}

class LongPressGestureHandler {
    var runs = 0

    companion object {
        fun b(handler: LongPressGestureHandler) { handler.runs++ }
    }
}

class PanGestureHandler {
    var runs = 0

    companion object {
        fun b(handler: PanGestureHandler) { handler.runs++ }
    }
}

class TapGestureHandler {
    var runs = 0

    companion object {
        fun b(handler: TapGestureHandler) { handler.runs++ }
    }
}
