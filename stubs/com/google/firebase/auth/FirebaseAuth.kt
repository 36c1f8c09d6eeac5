// Stand-in for Firebase Authentication: e-mail/password accounts kept in memory for this process; the real library is not served here.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseException
import java.util.UUID

internal const val NO_USER = "There is no user record corresponding to this identifier. The user may have been deleted."
internal const val WRONG_PASSWORD = "The password is invalid or the user does not have a password."
internal const val EMAIL_IN_USE = "The email address is already in use by another account."

/**
 * Failures here are plain FirebaseException, unlike the real library, which fails with specific
 * FirebaseAuth exception subclasses.
 */
internal fun <T> failure(message: String): Task<T> = Tasks.forException(FirebaseException(message))

class FirebaseAuth private constructor(private val app: FirebaseApp) {
    private val accounts = mutableMapOf<String, FirebaseUser>()

    var currentUser: FirebaseUser? = null
        private set

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val user = accounts[email] ?: return failure(NO_USER)
        if (user.password != password) return failure(WRONG_PASSWORD)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (email in accounts) return failure(EMAIL_IN_USE)
        val user = FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email, password)
        accounts[email] = user
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    // No mail is sent in this stub; only the account's existence is checked.
    fun sendPasswordResetEmail(email: String): Task<Void> =
        if (email in accounts) Tasks.forResult(null) else failure(NO_USER)

    fun signOut() {
        currentUser = null
    }

    companion object {
        private var instance: FirebaseAuth? = null

        @JvmStatic
        fun getInstance(): FirebaseAuth {
            val app = FirebaseApp.getInstance()
            return instance?.takeIf { it.app === app } ?: FirebaseAuth(app).also { instance = it }
        }
    }
}

class AuthResult internal constructor(val user: FirebaseUser?)
