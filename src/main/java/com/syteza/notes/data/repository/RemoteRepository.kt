/*
 * Declares one suspending remote lookup of a configuration by name.
 */
package com.syteza.notes.data.repository

import com.syteza.notes.data.entity.ConfigResponse

/**
 * 网络请求
 */
interface RemoteRepository {

    suspend fun config(name: String): ConfigResponse?
}
