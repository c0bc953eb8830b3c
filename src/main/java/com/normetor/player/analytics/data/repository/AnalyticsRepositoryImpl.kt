/*
 * Builds one analytics event from a caller's field map plus configuration, session, device and
 * stream data, serialises it to JSON and hands it to the network repository. sendEvent reads the
 * helper's current config once, so a token or resource change during a call applies only to later
 * events. An empty session ID is replaced by a random UUID that is written back to the session
 * provider, so later events share it. resource_type comes from the config, or from the caller's
 * map when the config value is empty.
 */
package com.normetor.player.analytics.data.repository

import com.normetor.player.analytics.data.helper.DefaultAnalyticsHelper
import com.normetor.player.analytics.data.provider.DefaultDeviceProvider
import com.normetor.player.analytics.data.provider.DefaultSessionProvider
import com.normetor.player.analytics.domain.repository.AnalyticsRepository
import com.normetor.player.common.data.extension.formatLong
import com.normetor.player.common.domain.model.analytics.AnalyticsEvent
import com.normetor.player.common.domain.model.analytics.AnalyticsEventPayload
import com.normetor.player.common.domain.repository.analytics.AnalyticsNetworkRepository
import com.normetor.player.playback.data.provider.DefaultAnalyticsPlaybackProvider
import com.google.gson.Gson
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.Flow

class AnalyticsRepositoryImpl(
    val analyticsHelper: DefaultAnalyticsHelper,
    val deviceProvider: DefaultDeviceProvider,
    val sessionProvider: DefaultSessionProvider,
    val gson: Gson,
    private val playbackProvider: DefaultAnalyticsPlaybackProvider,
    private val networkRepository: AnalyticsNetworkRepository
) : AnalyticsRepository {

    val cachingEnabled: AtomicBoolean = AtomicBoolean(true)

    fun sendEvent(eventName: String, eventMap: Map<String, Any?>): Flow<Result<AnalyticsEvent>> {
        val config = this.analyticsHelper.state.value

        // The timestamp is read once at the start of the call and formatted by formatLong as the
        // event time.
        val currentTime = formatLong(value = System.currentTimeMillis())
        // Copied so the caller's map is left unchanged; the keys set below overwrite any
        // same-named keys the caller passed.
        val data = eventMap.toMutableMap()

        // authorization data
        data["user_id"] = config.userId
        data["resource_id"] = config.resourceId

        // session
        this.sessionProvider.sessionId
            .let { sessionId ->
                if (sessionId.isNotEmpty()) sessionId
                else
                    UUID.randomUUID().toString().also {
                        this.sessionProvider.sessionId = it
                    }
            }
            .also { data["session_id"] = it }


        // device
        this.deviceProvider.androidId.also { data["device_id"] = it }
        this.deviceProvider.devicePlatform.also { data["device_platform"] = it }
        this.deviceProvider.deviceCategory.also { data["device_category"] = it }

        // stream
        config.resourceType.let { resourceType ->
            if (resourceType.isNotEmpty()) resourceType
            else eventMap["resource_type"]?.toString() ?: ""
        }.also { data["resource_type"] =  it }

        // custom data
        data["custom_data"] = config.customData

        // The merged map becomes a single JSON string in eventData, while the token, tags and time
        // are separate payload fields.
        val payload = AnalyticsEventPayload(
            licenseToken = config.token,
            eventName = eventName,
            eventData = this.gson.toJson(data.toMap()),
            eventTime = currentTime,
            tag = config.tags
        )
        // cachingEnabled is read for each call, so toggling it affects only events sent
        // afterwards.
        return if (cachingEnabled.get()) {
            this.networkRepository.sendEventWithCache(payload)
        } else {
            this.networkRepository.sendEvent(payload)
        }
    }

    companion object
}
