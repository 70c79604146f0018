// Stand-in for React Native: only what this project calls.
package com.facebook.react.uimanager

class NativeViewHierarchyManager

interface UIBlock {
    fun execute(manager: NativeViewHierarchyManager)
}

class ViewManagerRegistry {
    companion object {
        var last: ArrayList<*>? = null

        fun b(managers: ArrayList<*>) { last = managers }
    }
}
