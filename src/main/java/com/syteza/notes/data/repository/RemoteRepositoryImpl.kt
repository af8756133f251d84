/*
 * Implements the remote repository by forwarding the config lookup to the injected service.
 */
package com.syteza.notes.data.repository

import com.syteza.notes.data.entity.ConfigResponse
import com.syteza.notes.data.source.remote.RemoteService

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RemoteRepositoryImpl @Inject constructor(private val service: RemoteService) : RemoteRepository {

    /**
     * The return type is inferred from service.config.
     */
    override suspend fun config(name: String) = service.config(name)
}
