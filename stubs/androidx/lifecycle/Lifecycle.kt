// Stand-in for AndroidX Lifecycle: only what this project calls.
package androidx.lifecycle

enum class m_2 { ON_PAUSE, ON_STOP }

class LifecycleRegistry {
    val events = ArrayList<m_2>()

    fun e(event: m_2) { events.add(event) }
}

/** The process lifecycle: [n] activities resumed, [m] started, [o] pause sent, [p] stop sent. */
class H_2 {
    var n = 0
    var m = 0
    var o = false
    var p = false
    val r = LifecycleRegistry()
}
