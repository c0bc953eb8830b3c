/*
 * Owns the objects that send player analytics events, and the session id that goes with them.
 * Builder wires one DefaultAnalyticsHelper built from the config and one DefaultSessionProvider
 * into the repository, then builds a SendEventUseCase on a main-thread coroutine scope.
 * startSession and endSession only write the id in that shared provider. logEvent hands each event
 * to the use case without waiting.
 */
package com.normetor.player.analytics.presentation.manager

import android.content.Context
import com.normetor.player.analytics.data.helper.DefaultAnalyticsHelper
import com.normetor.player.analytics.data.provider.DefaultDeviceProvider
import com.normetor.player.analytics.data.provider.DefaultSessionProvider
import com.normetor.player.analytics.data.repository.AnalyticsRepositoryImpl
import com.normetor.player.analytics.di.AnalyticsInjector
import com.normetor.player.analytics.domain.model.AnalyticsConfigPayload
import com.normetor.player.analytics.domain.usecase.SendEventUseCase
import com.normetor.player.analytics.presentation.model.AnalyticsConfig
import com.normetor.player.common.domain.repository.analytics.AnalyticsNetworkRepository
import com.normetor.player.network.di.analytics.AnalyticsNetworkInjector
import com.normetor.player.playback.data.provider.DefaultAnalyticsPlaybackProvider
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Sends the player's events to the analytics service through SendEventUseCase, one session id per
 * played item.
 */
class AnalyticsManager private constructor(
    val analyticsHelper: DefaultAnalyticsHelper,
    private val sessionProvider: DefaultSessionProvider,
    val sendEventUseCase: SendEventUseCase,
    private val scope: CoroutineScope
) {
    private var useNewLicenseToken = false

    /**
     * With true (licence V2) the token of each validated licence replaces the configured one.
     */
    fun useNewLicenseToken(use: Boolean) {
        useNewLicenseToken = use
    }

    fun onLicenseTokenChanged(token: String) {
        // Ignored unless useNewLicenseToken(true) was called; otherwise the configured token
        // stays.
        if (useNewLicenseToken) analyticsHelper.updateToken(token)
    }

    fun startSession() {
        // A fresh random UUID for each session, written into the provider object the repository
        // also holds.
        sessionProvider.sessionId = UUID.randomUUID().toString()
    }

    fun endSession() {
        // Resets the id to the empty value the provider starts with.
        sessionProvider.sessionId = ""
    }

    fun logEvent(eventName: String, properties: Map<String, Any?>) {
        // Returns at once, and the send runs in scope; the SupervisorJob keeps one failed send
        // from cancelling the other coroutines.
        scope.launch { sendEventUseCase(eventName, properties) }
    }

    class Builder(
        private val context: Context,
        private val config: AnalyticsConfig,
        private val playbackProvider: DefaultAnalyticsPlaybackProvider
    ) {
        fun build(): AnalyticsManager {
            // Main.immediate runs a launch from the main thread right away, up to its first
            // suspension, instead of posting it.
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
            val helper = DefaultAnalyticsHelper(
                AnalyticsConfigPayload(
                    config.enableAnalyticsService, config.token, "", config.resourceId, config.resourceType,
                    config.userId, config.tags, config.customData.toMutableMap()
                )
            )
            val sessionProvider = DefaultSessionProvider()
            val repository = AnalyticsRepositoryImpl(
                helper, DefaultDeviceProvider(context), sessionProvider, AnalyticsInjector.gson, playbackProvider,
                AnalyticsNetworkInjector.repository.value as AnalyticsNetworkRepository
            )
            // The use case shares the scope that logEvent launches in.
            val sendEventUseCase = SendEventUseCase(config.resendIntervalMillis, repository, scope)
            // Queued events (failed posts, events before a token) go out again from here on.
            if (config.enableAnalyticsService) sendEventUseCase.resendCachedEvents()
            return AnalyticsManager(helper, sessionProvider, sendEventUseCase, scope)
        }
    }
}
