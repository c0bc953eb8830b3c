/*
 * Declares the GET of player/flags, which Gson parses into FlagContent.
 */
package com.normetor.player.network.data.remote.api.flag

import com.normetor.player.common.domain.model.flag.FlagContent
import retrofit2.http.GET

interface FlagAPI {
    @GET("player/flags")
    suspend fun getPlayerFlags(): FlagContent
}
