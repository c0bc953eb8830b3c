/*
 * Declares the licence validation calls. Both versions send the same body and parse a Capability.
 */
package com.normetor.player.network.data.remote.api.playback

import com.normetor.player.common.domain.model.playback.Capability
import com.normetor.player.network.data.remote.model.playback.request.ValidateLicenseRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface PlaybackAPI {
    /**
     * Paths are relative to the Retrofit base URL.
     */
    @POST("license/v1/validate")
    suspend fun validateLicenseV1(@Body request: ValidateLicenseRequest): Capability

    @POST("license/v2/validate")
    suspend fun validateLicenseV2(@Body request: ValidateLicenseRequest): Capability
}
