// Stand-in for Firebase Realtime Database: an in-memory database for this process; the real library is not served here.
@file:Suppress("UNCHECKED_CAST")

package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.firebase.FirebaseApp

internal const val OFFLINE = "Client is offline"

/** The tree is never changed in place: each write builds new maps, so a snapshot can hold any node as it is. */
class FirebaseDatabase private constructor(internal val app: FirebaseApp) {
    private class Registration(val keys: List<String>, val listener: ValueEventListener)

    private var data: Any? = null
    internal var offline = false
        private set
    private val registrations = mutableListOf<Registration>()
    private val main = Handler(Looper.getMainLooper())

    val reference: DatabaseReference get() = DatabaseReference(this, emptyList())

    fun getReference(path: String): DatabaseReference = reference.child(path)

    fun goOffline() {
        offline = true
    }

    internal fun snapshot(keys: List<String>) = DataSnapshot(null, data).child(keys.joinToString("/"))

    internal fun write(keys: List<String>, value: Any?) {
        data = put(data, keys, normalize(value))
        registrations.filter { isPrefix(it.keys, keys) || isPrefix(keys, it.keys) }.forEach { deliver(it) }
    }

    internal fun listen(keys: List<String>, listener: ValueEventListener, once: Boolean) {
        when {
            // While offline, listeners here get onCancelled, unlike Firebase, which still serves
            // local and cached data to them.
            offline -> main.post { listener.onCancelled(DatabaseError(OFFLINE)) }
            once -> snapshot(keys).let { main.post { listener.onDataChange(it) } }
            else -> deliver(Registration(keys, listener).also { registrations += it })
        }
    }

    internal fun remove(keys: List<String>, listener: ValueEventListener) {
        registrations.removeAll { it.keys == keys && it.listener === listener }
    }

    /** Posts the current snapshot; it is dropped if the listener was removed before it arrives. */
    private fun deliver(registration: Registration) {
        val snapshot = snapshot(registration.keys)
        main.post { if (registration in registrations) registration.listener.onDataChange(snapshot) }
    }

    private fun isPrefix(a: List<String>, b: List<String>) = a.size <= b.size && b.subList(0, a.size) == a

    private fun put(node: Any?, keys: List<String>, value: Any?): Any? {
        if (keys.isEmpty()) return value
        val map = (node as? Map<String, Any>)?.toMutableMap() ?: mutableMapOf()
        val child = put(map[keys[0]], keys.drop(1), value)
        if (child == null) map.remove(keys[0]) else map[keys[0]] = child
        return map.ifEmpty { null }
    }

    private fun normalize(value: Any?): Any? = when (value) {
        null, is String, is Long, is Double, is Boolean -> value
        is Int, is Short, is Byte -> (value as Number).toLong()
        is Float -> value.toDouble()
        is List<*> -> normalize(value.withIndex().associate { (i, v) -> i.toString() to v })
        is Map<*, *> -> value.entries.mapNotNull { (k, v) -> normalize(v)?.let { k.toString() to it } }.toMap().ifEmpty { null }
        else -> throw IllegalArgumentException("Unsupported value: $value")
    }

    companion object {
        private var instance: FirebaseDatabase? = null

        @JvmStatic
        fun getInstance(): FirebaseDatabase {
            val app = FirebaseApp.getInstance()
            return instance?.takeIf { it.app === app } ?: FirebaseDatabase(app).also { instance = it }
        }
    }
}
