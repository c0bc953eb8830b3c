/*
 * Holds the analytics network objects as Lazy fields that are each built on first read. The two
 * Retrofit APIs are built inline, while the data source and repository come from
 * AnalyticsNetworkProvider, which reads back the fields here.
 */
package com.normetor.player.network.di.analytics

import com.normetor.player.network.data.remote.NetworkInterceptor
import com.normetor.player.network.data.remote.RetrofitFactory
import com.normetor.player.network.data.remote.api.analytics.AnalyticsEventAPI
import com.normetor.player.network.data.remote.api.analytics.AnalyticsHeartBeatAPI

object AnalyticsNetworkInjector {

    @JvmField
    val eventApi: Lazy<Any?> = lazy {
        RetrofitFactory.createRetrofit(RetrofitFactory.baseUrl, RetrofitFactory.createOkHttpClient(NetworkInterceptor()))
            .create(AnalyticsEventAPI::class.java)
    }

    @JvmField
    val heartBeatApi: Lazy<Any?> = lazy {
        RetrofitFactory.createRetrofit(RetrofitFactory.baseUrl, RetrofitFactory.createOkHttpClient(NetworkInterceptor()))
            .create(AnalyticsHeartBeatAPI::class.java)
    }

    @JvmField
    val dataSource: Lazy<Any?> = lazy(AnalyticsNetworkProvider(0))

    @JvmField
    val repository: Lazy<Any?> = lazy(AnalyticsNetworkProvider(1))
}
