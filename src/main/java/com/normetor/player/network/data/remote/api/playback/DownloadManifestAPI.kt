/*
 * Declares the GET of a manifest at any absolute URL.
 */
package com.normetor.player.network.data.remote.api.playback

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Url

interface DownloadManifestAPI {
    /**
     * The raw body must be closed by the caller.
     */
    @GET
    suspend fun downloadManifest(@Url url: String): ResponseBody
}
