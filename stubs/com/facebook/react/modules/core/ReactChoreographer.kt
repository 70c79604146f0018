// Stand-in for React Native: only what this project calls.
package com.facebook.react.modules.core

class ReactChoreographer {
    var runs = 0

    companion object {
        fun b(choreographer: ReactChoreographer) { choreographer.runs++ }
    }
}
