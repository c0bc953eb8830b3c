package com.normetor.player.network.di.analytics

import com.normetor.player.network.data.remote.NetworkInterceptor
import com.normetor.player.network.data.remote.RetrofitFactory
import com.normetor.player.network.data.remote.RetrofitFactoryTrustTlsV12Interceptor
import com.normetor.player.network.data.remote.api.analytics.AnalyticsEventAPI
import com.normetor.player.network.data.remote.api.analytics.AnalyticsHeartBeatAPI
import com.normetor.player.network.data.remote.api.dcsl.DCSLAPI
import com.normetor.player.network.data.remote.api.flag.FlagAPI
import com.normetor.player.network.data.remote.api.playback.DownloadManifestAPI
import com.normetor.player.network.data.remote.api.playback.PlaybackAPI
import com.normetor.player.network.data.remote.data_source.analytics.AnalyticsNetworkDataSource
import com.normetor.player.network.data.remote.data_source.analytics.AnalyticsNetworkDataSourceImpl
import com.normetor.player.network.data.remote.data_source.dcsl.DCSLNetworkDataSource
import com.normetor.player.network.data.remote.data_source.dcsl.DCSLNetworkDataSourceImpl
import com.normetor.player.network.data.remote.data_source.flag.FlagNetworkDataSource
import com.normetor.player.network.data.remote.data_source.flag.FlagNetworkDataSourceImpl
import com.normetor.player.network.data.remote.data_source.playback.PlaybackNetworkDataSource
import com.normetor.player.network.data.remote.data_source.playback.PlaybackNetworkDataSourceImpl
import com.normetor.player.network.data.repository.analytics.AnalyticsNetworkRepositoryImpl
import com.normetor.player.network.data.repository.dcsl.DCSLNetworkRepositoryImpl
import com.normetor.player.network.data.repository.flag.FlagNetworkRepositoryImpl
import com.normetor.player.network.data.repository.playback.PlaybackNetworkRepositoryImpl
import com.normetor.player.network.di.dcsl.DCSLNetworkInjector
import com.normetor.player.network.di.flag.FlagNetworkInjector
import com.normetor.player.network.di.playback.PlaybackNetworkInjector

import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// Shared lazy initializer; the index selects which value is built.
class AnalyticsNetworkProvider(@JvmField val index: Int) : Function0<Any?> {


    /**
     * Called once per Lazy that owns it: 0 and 1 come from AnalyticsNetworkInjector, 2 to 4 from
     * DCSLNetworkInjector, 5 to 7 from FlagNetworkInjector and 8 to 11 from PlaybackNetworkInjector.
     */
    override fun invoke(): Any? {
        when (index) {
            // Reading eventApi and heartBeatApi here builds them first. A value of the wrong type
            // makes the cast throw ClassCastException.
            0 -> return AnalyticsNetworkDataSourceImpl(AnalyticsNetworkInjector.eventApi.value as AnalyticsEventAPI, AnalyticsNetworkInjector.heartBeatApi.value as AnalyticsHeartBeatAPI)
            // Builds the chain from repository to dataSource to both APIs.
            1 -> return AnalyticsNetworkRepositoryImpl(AnalyticsNetworkInjector.dataSource.value as AnalyticsNetworkDataSource)
            // Each API case builds its own OkHttpClient, so no connection pool is shared between
            // APIs.
            2 -> return RetrofitFactory.createRetrofit(RetrofitFactory.baseUrl, RetrofitFactory.createOkHttpClient(NetworkInterceptor()))
                .create(DCSLAPI::class.java)
            3 -> return DCSLNetworkDataSourceImpl(DCSLNetworkInjector.api.value as DCSLAPI)
            4 -> return DCSLNetworkRepositoryImpl(DCSLNetworkInjector.dataSource.value as DCSLNetworkDataSource)
            5 -> return RetrofitFactory.createRetrofit(RetrofitFactory.baseUrl, RetrofitFactory.createOkHttpClient(NetworkInterceptor()))
                .create(FlagAPI::class.java)
            6 -> return FlagNetworkDataSourceImpl(FlagNetworkInjector.api.value as FlagAPI)
            7 -> return FlagNetworkRepositoryImpl(FlagNetworkInjector.dataSource.value as FlagNetworkDataSource)
            8 -> return RetrofitFactory.createRetrofit(RetrofitFactory.baseUrl, RetrofitFactory.createOkHttpClient(NetworkInterceptor()))
                .create(PlaybackAPI::class.java)
            9 -> {
                // Manifest downloads use their own TLS 1.2 client with a Gson converter.
                val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                // A null KeyStore makes the factory use the platform default trust store.
                trustManagerFactory.init(null as KeyStore?)
                // first() throws NoSuchElementException when the factory has no X509TrustManager.
                val trustManager: X509TrustManager = trustManagerFactory.trustManagers
                    .filterIsInstance<X509TrustManager>()
                    .first()
                val managers = arrayOf<TrustManager>(trustManager)
                // getInstance throws NoSuchAlgorithmException where TLSv1.2 is unsupported.
                val sslContext = SSLContext.getInstance("TLSv1.2")
                sslContext.init(null, managers, SecureRandom())
                // OkHttp is given the same trust manager the SSLContext was built with, so both
                // check certificates the same way.
                val client = OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.socketFactory, trustManager)
                    .addInterceptor(RetrofitFactoryTrustTlsV12Interceptor())
                    .addInterceptor(HttpLoggingInterceptor())
                    .callTimeout(30000L, TimeUnit.MILLISECONDS)
                    .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                    .readTimeout(30000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                    .build()
                // Retrofit rejects a base URL whose path does not end in "/".
                val retrofit = Retrofit.Builder()
                    .baseUrl(RetrofitFactory.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build()
                return retrofit.create(DownloadManifestAPI::class.java)
            }
            // Needs both playback lazies, so its first read builds both APIs.
            10 -> return PlaybackNetworkDataSourceImpl(PlaybackNetworkInjector.playbackApi.value as PlaybackAPI, PlaybackNetworkInjector.downloadManifestApi.value as DownloadManifestAPI)
            11 -> return PlaybackNetworkRepositoryImpl(PlaybackNetworkInjector.dataSource.value as PlaybackNetworkDataSource)
            else -> throw IllegalArgumentException("No network provider $index")
        }
    }


}
