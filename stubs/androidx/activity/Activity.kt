// Stand-in for AndroidX Activity: only what this project calls.
package androidx.activity

class k_2 {
    var n: Runnable? = null
}

class o_2 {
    var runs = 0

    companion object {
        fun a(owner: o_2) { owner.runs++ }
    }
}
