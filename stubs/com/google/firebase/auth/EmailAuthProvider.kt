// Stand-in for Firebase Authentication's e-mail credentials, checked by the in-memory FirebaseUser.
package com.google.firebase.auth

class AuthCredential internal constructor(internal val email: String, internal val password: String)

object EmailAuthProvider {
    @JvmStatic
    fun getCredential(email: String, password: String) = AuthCredential(email, password)
}
