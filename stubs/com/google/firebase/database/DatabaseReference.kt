// Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-memory FirebaseDatabase.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DatabaseReference internal constructor(private val db: FirebaseDatabase, private val keys: List<String>) {
    fun child(path: String) = DatabaseReference(db, keys + path.split('/').filter { it.isNotEmpty() })

    /**
     * The task completes at once even offline, unlike Firebase, which completes it when the server
     * commits.
     */
    fun setValue(value: Any?): Task<Void> {
        db.write(keys, value)
        return Tasks.forResult(null)
    }

    fun get(): Task<DataSnapshot> =
        if (db.offline) Tasks.forException(Exception(OFFLINE)) else Tasks.forResult(db.snapshot(keys))

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        db.listen(keys, listener, once = false)
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = db.listen(keys, listener, once = true)

    fun removeEventListener(listener: ValueEventListener) = db.remove(keys, listener)

    override fun toString() = db.app.options.databaseUrl + "/" + keys.joinToString("/")
}
