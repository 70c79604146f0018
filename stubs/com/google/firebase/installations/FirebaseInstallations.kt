// Stand-in for Firebase Installations: only what this project calls.
package com.google.firebase.installations

class FirebaseInstallations {
    var runs = 0

    companion object {
        fun d(installations: FirebaseInstallations) { installations.runs++ }
    }
}
