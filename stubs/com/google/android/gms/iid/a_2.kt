// Stand-in for Google Play services: only what this project calls.
package com.google.android.gms.iid

class a_2 {
    companion object {
        var last: List<*>? = null

        /** The exception to throw for the entry at [index] of [list]. */
        fun c(list: List<*>, index: Int): RuntimeException {
            last = list
            return IllegalStateException(list[index].toString())
        }
    }
}
