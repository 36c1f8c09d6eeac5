// Stand-in for Firebase Authentication's signed-in user, backed by the in-memory accounts of FirebaseAuth.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser internal constructor(val uid: String, val email: String?, internal var password: String) {
    fun reauthenticate(credential: AuthCredential): Task<Void> =
        if (credential.password == password) Tasks.forResult(null) else failure(WRONG_PASSWORD)

    fun updatePassword(password: String): Task<Void> {
        this.password = password
        return Tasks.forResult(null)
    }
}
