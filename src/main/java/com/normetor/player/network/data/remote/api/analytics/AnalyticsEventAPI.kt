/*
 * Declares the Retrofit call that posts one analytics event relative to the base URL.
 */
package com.normetor.player.network.data.remote.api.analytics

import com.normetor.player.network.data.remote.model.analytics.request.AnalyticsEventRequest
import com.normetor.player.network.data.remote.model.analytics.response.AnalyticsEventResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface AnalyticsEventAPI {
    /**
     * The licence token goes in the Authorization header exactly as given. The answer's eventId
     * identifies the event.
     */
    @POST("analytics/events")
    suspend fun sendEvent(
        @Header("Authorization") licenseToken: String,
        @Body request: AnalyticsEventRequest
    ): AnalyticsEventResponse
}
