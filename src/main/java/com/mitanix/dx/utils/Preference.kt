/*
 * Backs a delegated property with one key in the "dx" SharedPreferences file. Reads pick the typed
 * getter from the runtime type of the default. Writes pick the putter from the runtime type of the
 * new value, and apply saves the change asynchronously.
 */
package com.mitanix.dx.utils

import android.content.Context
import android.content.SharedPreferences
import com.mitanix.dx.base.App
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property stored under [key] in the app's SharedPreferences; reads [default] until set.
 * Supports String, Boolean, Int, Long and Float.
 */
class Preference<T>(val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    /**
     * Fetched again through App.context on every access, so the delegate keeps no reference to the
     * file; App.context must be ready before the first read or write.
     */
    private val prefs: SharedPreferences
        get() = App.context.getSharedPreferences("dx", Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        // The default alone decides the type, so a null default falls to the else branch and
        // throws.
        when (default) {
            is String -> getString(key, default)
            is Boolean -> getBoolean(key, default)
            is Int -> getInt(key, default)
            is Long -> getLong(key, default)
            is Float -> getFloat(key, default)
            else -> throw IllegalArgumentException("Unsupported preference type for $key")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = with(prefs.edit()) {
        when (value) {
            is String -> putString(key, value)
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            else -> throw IllegalArgumentException("Unsupported preference type for $key")
        }.apply()
    }
}
