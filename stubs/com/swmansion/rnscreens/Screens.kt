// Stand-in for React Native Screens: only what this project calls.
package com.swmansion.rnscreens

class ScreenContainer {
    var runs = 0

    companion object {
        fun a(container: ScreenContainer) { container.runs++ }
    }
}

class ScreenFragmentWrapper {
    var runs = 0
}

class ScreenStack {
    companion object {
        fun b(wrapper: ScreenFragmentWrapper) { wrapper.runs++ }
    }
}
