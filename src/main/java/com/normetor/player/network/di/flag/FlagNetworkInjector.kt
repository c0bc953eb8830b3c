/*
 * Holds the flag network objects as lazies created on first use.
 */
package com.normetor.player.network.di.flag

import com.normetor.player.network.data.repository.flag.FlagNetworkRepositoryImpl
import com.normetor.player.network.di.analytics.AnalyticsNetworkProvider

object FlagNetworkInjector {
    /**
     * Built on the first read of value; later reads return the same object.
     */
    @JvmField
    val api: Lazy<Any?> = lazy(AnalyticsNetworkProvider(5))

    @JvmField
    val dataSource: Lazy<Any?> = lazy(AnalyticsNetworkProvider(6))

    private val repository: Lazy<Any?> = lazy(AnalyticsNetworkProvider(7))

    /**
     * The cast to FlagNetworkRepositoryImpl throws if the lazy holds another type.
     */
    fun provideRepository(): FlagNetworkRepositoryImpl = repository.value as FlagNetworkRepositoryImpl
}
