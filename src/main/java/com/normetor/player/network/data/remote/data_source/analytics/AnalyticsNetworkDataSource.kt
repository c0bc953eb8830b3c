/*
 * Declares the suspend contract for posting an analytics payload.
 */
package com.normetor.player.network.data.remote.data_source.analytics

import com.normetor.player.common.domain.model.analytics.AnalyticsEvent
import com.normetor.player.common.domain.model.analytics.AnalyticsEventPayload

interface AnalyticsNetworkDataSource {
    /**
     * Returns the accepted event, or throws when the post fails.
     */
    suspend fun sendEvent(payload: AnalyticsEventPayload): AnalyticsEvent
}
