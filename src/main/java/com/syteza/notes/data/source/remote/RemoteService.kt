/*
 * Retrofit interface that fetches a named engine config, with its base URL read from application
 * manifest meta-data.
 */
package com.syteza.notes.data.source.remote

import android.content.pm.PackageManager
import com.syteza.notes.data.entity.ConfigResponse
import com.syteza.notes.main.utils.ApplicationContext
import retrofit2.http.GET
import retrofit2.http.Query

interface RemoteService {

    /**
     * Sends GET /engine/config?name=<name>. Retrofit's converter turns the body into
     * ConfigResponse, and failures are thrown from the suspend call.
     */
    @GET("/engine/config")
    suspend fun config(@Query("name") name: String): ConfigResponse

    companion object {
        /**
         * The one base-URL setting: the manifest meta-data BASE_URL_KEY, this host when it is absent.
         */
        val BASE_URL: String
            get() = ApplicationContext.context.packageManager
                .getApplicationInfo(ApplicationContext.context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString(BASE_URL_KEY) ?: "https://ota.vendor.example/"

        /**
         * The BASE_URL getter re-reads this meta-data key through PackageManager on every access.
         */
        const val BASE_URL_KEY = "com.syteza.notes.REMOTE_BASE_URL"
    }

}
