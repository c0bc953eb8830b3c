package com.normetor.player.network.di.analytics

import androidx.activity.o

/**
 * Every member is a Kotlin lazy, so each value is built once, on first read, and then reused.
 */
object AnalyticsNetworkInjector {

    @JvmField
    val eventApi: Lazy<Any?> = lazy(o(28))

    @JvmField
    val heartBeatApi: Lazy<Any?> = lazy(o(29))

    @JvmField
    val dataSource: Lazy<Any?> = lazy(AnalyticsNetworkProvider(0))

    @JvmField
    val repository: Lazy<Any?> = lazy(AnalyticsNetworkProvider(1))
}
