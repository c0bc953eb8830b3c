/*
 * Holds the DCSL network objects as lazies created on first use.
 */
package com.normetor.player.network.di.dcsl

import com.normetor.player.common.domain.repository.dcsl.DCSLNetworkRepository
import com.normetor.player.network.di.analytics.AnalyticsNetworkProvider

object DCSLNetworkInjector {
    /**
     * lazy runs its provider once, on the first read of value, under a lock, and keeps the result.
     */
    @JvmField
    val api: Lazy<Any?> = lazy(AnalyticsNetworkProvider(2))

    @JvmField
    val dataSource: Lazy<Any?> = lazy(AnalyticsNetworkProvider(3))

    private val repository: Lazy<Any?> = lazy(AnalyticsNetworkProvider(4))

    /**
     * Throws if the lazy value is not a DCSLNetworkRepository.
     */
    fun provideRepository(): DCSLNetworkRepository = repository.value as DCSLNetworkRepository
}
