package com.normetor.player.network.data.remote.api.analytics

import com.normetor.player.network.data.remote.model.analytics.request.AnalyticsHeartBeatEventRequest
import com.normetor.player.network.data.remote.model.analytics.response.AnalyticsHeartBeatResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface AnalyticsHeartBeatAPI {
    @POST("analytics/heartbeat")
    suspend fun sendHeartBeat(
        @Header("Authorization") licenseToken: String,
        @Body request: AnalyticsHeartBeatEventRequest
    ): AnalyticsHeartBeatResponse
}
