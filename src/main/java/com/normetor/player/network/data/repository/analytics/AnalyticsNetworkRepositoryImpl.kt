package com.normetor.player.network.data.repository.analytics

import com.normetor.player.common.domain.model.analytics.AnalyticsEvent
import com.normetor.player.common.domain.model.analytics.AnalyticsEventPayload
import com.normetor.player.common.domain.repository.analytics.AnalyticsNetworkRepository
import com.normetor.player.network.data.remote.data_source.analytics.AnalyticsNetworkDataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class AnalyticsNetworkRepositoryImpl(
    private val dataSource: AnalyticsNetworkDataSource
) : AnalyticsNetworkRepository {

    override fun sendEvent(payload: AnalyticsEventPayload): Flow<Result<AnalyticsEvent>> = flow {
        emit(runCatching { dataSource.sendEvent(payload) })
    }

    /**
     * The post is the same; the event of a failed post is kept by the caller (SendEventUseCase's
     * queue) and sent again from there.
     */
    override fun sendEventWithCache(payload: AnalyticsEventPayload): Flow<Result<AnalyticsEvent>> =
        sendEvent(payload)
}
