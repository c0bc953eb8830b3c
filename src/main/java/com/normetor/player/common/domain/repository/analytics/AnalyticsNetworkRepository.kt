package com.normetor.player.common.domain.repository.analytics

import com.normetor.player.common.domain.model.analytics.AnalyticsEvent
import com.normetor.player.common.domain.model.analytics.AnalyticsEventPayload
import kotlinx.coroutines.flow.Flow

interface AnalyticsNetworkRepository {
    fun sendEvent(payload: AnalyticsEventPayload): Flow<Result<AnalyticsEvent>>

    /**
     * Like sendEvent; a payload whose post failed is kept and sent again before the next one.
     */
    fun sendEventWithCache(payload: AnalyticsEventPayload): Flow<Result<AnalyticsEvent>>
}
