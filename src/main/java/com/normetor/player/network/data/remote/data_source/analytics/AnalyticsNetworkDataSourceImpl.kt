/*
 * Posts an analytics payload through the event API and returns the event id the server gave.
 */
package com.normetor.player.network.data.remote.data_source.analytics

import com.normetor.player.common.domain.model.analytics.AnalyticsEvent
import com.normetor.player.common.domain.model.analytics.AnalyticsEventPayload
import com.normetor.player.network.data.remote.api.analytics.AnalyticsEventAPI
import com.normetor.player.network.data.remote.api.analytics.AnalyticsHeartBeatAPI
import com.normetor.player.network.data.remote.model.analytics.request.AnalyticsEventRequest

class AnalyticsNetworkDataSourceImpl(
    private val eventApi: AnalyticsEventAPI,
    private val heartBeatApi: AnalyticsHeartBeatAPI
) : AnalyticsNetworkDataSource {

    override suspend fun sendEvent(payload: AnalyticsEventPayload): AnalyticsEvent {
        // The licence token stays out of the body; it is sent as the Authorization header instead.
        val request = AnalyticsEventRequest(payload.eventData, payload.eventName, payload.eventTime, payload.tag)
        // Exceptions from the API, such as those the network interceptor throws, reach the caller
        // unchanged.
        return AnalyticsEvent(eventApi.sendEvent(payload.licenseToken, request).eventId)
    }
}
