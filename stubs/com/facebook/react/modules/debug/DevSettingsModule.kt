// Stand-in for React Native: only what this project calls.
package com.facebook.react.modules.debug

class DevSettingsModule {
    var runs = 0

    companion object {
        fun b(module: DevSettingsModule) { module.runs++ }
    }
}
