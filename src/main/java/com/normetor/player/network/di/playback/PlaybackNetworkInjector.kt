/*
 * Holds the playback network objects as lazies. Each one is created on first read and reused after
 * that.
 */
package com.normetor.player.network.di.playback

import com.normetor.player.common.domain.repository.playback.PlaybackNetworkRepository
import com.normetor.player.network.di.analytics.AnalyticsNetworkProvider

object PlaybackNetworkInjector {
    /**
     * lazy's default mode locks while it builds, so concurrent first reads get one instance.
     */
    @JvmField
    val playbackApi: Lazy<Any?> = lazy(AnalyticsNetworkProvider(8))

    @JvmField
    val downloadManifestApi: Lazy<Any?> = lazy(AnalyticsNetworkProvider(9))

    @JvmField
    val dataSource: Lazy<Any?> = lazy(AnalyticsNetworkProvider(10))

    private val repository: Lazy<Any?> = lazy(AnalyticsNetworkProvider(11))

    /**
     * Throws if the lazy value is not a PlaybackNetworkRepository.
     */
    fun provideRepository(): PlaybackNetworkRepository = repository.value as PlaybackNetworkRepository
}
