// Stand-in for React Native Firebase: only what this project calls.
package io.invertase.firebase.common

class ReactNativeFirebaseEventEmitter {
    var runs = 0

    companion object {
        fun b(emitter: ReactNativeFirebaseEventEmitter) { emitter.runs++ }
    }
}
