// Stand-in for AndroidX Fragment: only what this project calls.
package androidx.fragment.app

class j : Runnable {
    var runs = 0

    override fun run() { runs++ }
}
