// Stand-in for React Native: only what this project calls.
package com.facebook.react.fabric.mounting

class SurfaceMountingManager {
    var runs = 0

    companion object {
        fun a(manager: SurfaceMountingManager) { manager.runs++ }
    }
}
