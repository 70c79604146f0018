// Stand-in for React Native NetInfo: only what this project calls.
package com.reactnativecommunity.netinfo

class NetworkCallbackConnectivityReceiver {
    var runs = 0

    companion object {
        fun a(receiver: NetworkCallbackConnectivityReceiver) { receiver.runs++ }
    }
}
