// Stand-in for Reanimated: only what this project calls.
package com.swmansion.reanimated

import com.facebook.react.uimanager.NativeViewHierarchyManager

class ReanimatedModule {
    var runs = 0

    companion object {
        fun a(module: ReanimatedModule, operations: ArrayList<*>, manager: NativeViewHierarchyManager) { module.runs++ }
    }
}
