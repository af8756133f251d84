package com.syteza.notes.data.source.remote

import com.syteza.notes.data.entity.ConfigResponse
import retrofit2.http.GET

interface RemoteService {

    /**
     * With a leading '/', Retrofit resolves this path from the host root of BASE_URL.
     */
    @GET("/engine/config")
    suspend fun config(name: String): ConfigResponse

    companion object {
        const val BASE_URL = "https://ota.vendor.example/"
    }

}
