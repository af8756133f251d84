package com.syteza.notes.utils

import androidx.lifecycle.MutableLiveData

/**
 * App-wide event channels: one MutableLiveData per key, shared by every caller that names the key.
 * getInstance(key) gives the channel untyped; getInstance<T>(key) gives the same channel typed.
 */
object LiveDataBus {
    private val bus = HashMap<String, MutableLiveData<Any?>>()

    @JvmStatic
    @Synchronized
    fun getInstance(key: String): MutableLiveData<Any?> = bus.getOrPut(key) { MutableLiveData<Any?>() }

    @Suppress("UNCHECKED_CAST")
    @JvmName("getTypedInstance")
    fun <T> getInstance(key: String): MutableLiveData<T> = synchronized(this) { bus.getOrPut(key) { MutableLiveData<Any?>() } } as MutableLiveData<T>
}
