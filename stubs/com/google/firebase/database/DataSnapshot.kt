// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable view of one node of the in-memory database.
package com.google.firebase.database

class DataSnapshot internal constructor(val key: String?, private val value: Any?) {
    fun child(path: String): DataSnapshot {
        val keys = path.split('/').filter { it.isNotEmpty() }
        return DataSnapshot(keys.lastOrNull() ?: key, keys.fold(value) { node, k -> (node as? Map<*, *>)?.get(k) })
    }

    /** Integer keys first in numeric order, then the other keys in string order. */
    val children: Iterable<DataSnapshot>
        get() {
            val map = value as? Map<*, *> ?: return emptyList()
            return map.keys.map { it as String }
                .sortedWith(compareBy<String>({ it.toLongOrNull() == null }, { it.toLongOrNull() }, { it }))
                .map { DataSnapshot(it, map[it]) }
        }

    fun exists() = value != null

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(valueType: Class<T>): T? = convert(value, valueType) as T?

    private fun convert(value: Any?, type: Class<*>): Any? = when (type) {
        String::class.java -> value as? String
        Int::class.java, Int::class.javaObjectType -> (value as? Number)?.toInt()
        Long::class.java, Long::class.javaObjectType -> (value as? Number)?.toLong()
        Double::class.java, Double::class.javaObjectType -> (value as? Number)?.toDouble()
        Boolean::class.java, Boolean::class.javaObjectType -> value as? Boolean
        else -> (value as? Map<*, *>)?.let { fill(type.getDeclaredConstructor().newInstance(), it) }
    }

    /** Sets each property found in the map through its setter; a missing or mismatched value keeps the default. */
    private fun fill(target: Any, map: Map<*, *>): Any {
        for (setter in target.javaClass.methods) {
            if (!setter.name.startsWith("set") || setter.parameterTypes.size != 1) continue
            val key = setter.name.substring(3).replaceFirstChar { it.lowercaseChar() }
            convert(map[key], setter.parameterTypes[0])?.let { setter.invoke(target, it) }
        }
        return target
    }
}
