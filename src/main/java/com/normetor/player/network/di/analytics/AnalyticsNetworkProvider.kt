/*
 * Builds, on demand, the objects held by the injectors' Lazy fields, plus some formatters,
 * serializers and constants, choosing the branch by the index fixed at construction. Because the
 * class implements Function0, an instance can be passed straight to Kotlin's lazy, as
 * AnalyticsNetworkInjector does, so invoke runs when that Lazy is first read and the result is
 * cached there. Dependencies are pulled by reading other Lazy values inside a branch, so asking
 * for a repository first builds its data source and that data source's APIs. Every branch returns
 * Any?, and the branches cast the values they read back to concrete types.
 */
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
import java.time.format.DateTimeFormatterBuilder
import java.time.format.SignStyle
import java.time.temporal.ChronoField
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import kotlin.reflect.KClass

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.serializers.DayBasedDateTimeUnitSerializer
import kotlinx.datetime.serializers.MonthBasedDateTimeUnitSerializer
import kotlinx.datetime.serializers.TimeBasedDateTimeUnitSerializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import kotlin.text.CharDirectionality

// Shared lazy initializer; the index selects which value is built.
class AnalyticsNetworkProvider(@JvmField val index: Int) : Function0<Any?> {


    /**
     * Called once per Lazy that owns it. Index 0 or 1 comes from AnalyticsNetworkInjector, and any
     * index from 29 up, or below 0, falls to the else branch.
     * 2 to 4 come from DCSLNetworkInjector, 5 to 7 from FlagNetworkInjector and 8 to 11 from
     * PlaybackNetworkInjector. 12 to 28 are library lambdas that R8 merged in; 14 and 22 to 28
     * called R8 names that no library has, so they are left out and fall to the else branch too.
     */
    @OptIn(InternalSerializationApi::class)
    override fun invoke(): Any? {
        // Index 14, any index above 21 and any negative index reach the else branch and throw. A
        // Lazy whose initializer throws keeps no value, so invoke runs again on its next read. The
        // `as` casts below throw ClassCastException if a Lazy holds a different type.
        when (index) {
            // Reading both API fields runs their Retrofit builds if they have not run yet, so the
            // first data source request also pays for building both network clients.
            0 -> return AnalyticsNetworkDataSourceImpl(AnalyticsNetworkInjector.eventApi.value as AnalyticsEventAPI, AnalyticsNetworkInjector.heartBeatApi.value as AnalyticsHeartBeatAPI)
            // Reads AnalyticsNetworkInjector.dataSource, which this class builds with index 0, so
            // the repository wraps that single cached data source.
            1 -> return AnalyticsNetworkRepositoryImpl(AnalyticsNetworkInjector.dataSource.value as AnalyticsNetworkDataSource)
            // Each API branch creates its own OkHttp client and NetworkInterceptor instance, so
            // the clients built here share neither of them.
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
            // Unlike the other API branches, this one bypasses RetrofitFactory.createOkHttpClient,
            // so NetworkInterceptor is not added to this client.
            9 -> {
                // Manifest downloads use their own TLS 1.2 client with a Gson converter.
                val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                // Passing a null KeyStore makes the factory use the platform's default trust store
                // for checking server certificates.
                trustManagerFactory.init(null as KeyStore?)
                // first() throws NoSuchElementException if the factory yields no X509TrustManager.
                // The same manager must go to both the SSLContext and sslSocketFactory.
                val trustManager: X509TrustManager = trustManagerFactory.trustManagers
                    .filterIsInstance<X509TrustManager>()
                    .first()
                val managers = arrayOf<TrustManager>(trustManager)
                // getInstance throws NoSuchAlgorithmException where the TLSv1.2 protocol name is
                // not supported.
                val sslContext = SSLContext.getInstance("TLSv1.2")
                sslContext.init(null, managers, SecureRandom())
                // Interceptors run in the order they are added, so
                // RetrofitFactoryTrustTlsV12Interceptor sees each request before
                // HttpLoggingInterceptor, whose default level logs nothing. callTimeout caps the
                // whole call at 30 seconds, and the other three limit each phase.
                val client = OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.socketFactory, trustManager)
                    .addInterceptor(RetrofitFactoryTrustTlsV12Interceptor())
                    .addInterceptor(HttpLoggingInterceptor())
                    .callTimeout(30000L, TimeUnit.MILLISECONDS)
                    .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                    .readTimeout(30000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                    .build()
                // Uses a Gson converter with default settings on the same base URL as the other
                // APIs.
                val retrofit = Retrofit.Builder()
                    .baseUrl(RetrofitFactory.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build()
                return retrofit.create(DownloadManifestAPI::class.java)
            }
            // Reading both Playback API fields builds them if needed, so a failure while building
            // either client surfaces here.
            10 -> return PlaybackNetworkDataSourceImpl(PlaybackNetworkInjector.playbackApi.value as PlaybackAPI, PlaybackNetworkInjector.downloadManifestApi.value as DownloadManifestAPI)
            11 -> return PlaybackNetworkRepositoryImpl(PlaybackNetworkInjector.dataSource.value as PlaybackNetworkDataSource)
            // The constant is returned boxed as an Int through Any?, so a holder that casts it to
            // Long fails.
            12 -> return 33554432
            // Maps each directionality's Int value to its entry. If two entries shared a value,
            // associateBy would keep only the last one.
            13 -> return CharDirectionality.entries.associateBy { it.value }

            // Parses offset ids such as +05:30 or Z, ignoring letter case.
            15 -> return DateTimeFormatterBuilder().parseCaseInsensitive().appendOffsetId().toFormatter()
            // With +HHmmss there is no colon, and minutes and seconds appear only when non-zero,
            // so +05:30 prints as +0530 and +05:00 as +05. A zero offset prints as Z.
            16 -> return DateTimeFormatterBuilder().parseCaseInsensitive().appendOffset("+HHmmss", "Z")
                .toFormatter()
            // +HHMM always prints both hour and minute, so +05:00 prints as +0500, and a zero
            // offset prints as +0000 rather than Z.
            17 -> return DateTimeFormatterBuilder().parseCaseInsensitive().appendOffset("+HHMM", "+0000")
                .toFormatter()
            // The year takes 4 to 10 digits with EXCEEDS_PAD. Years that fit in four digits print
            // unsigned, wider positive years get a leading plus, and negative years a minus. A
            // hyphen and a two-digit month follow.
            18 -> return DateTimeFormatterBuilder().parseCaseInsensitive()
                .appendValue(ChronoField.YEAR, 4, 10, SignStyle.EXCEEDS_PAD).appendLiteral('-')
                .appendValue(ChronoField.MONTH_OF_YEAR, 2).toFormatter()
            // This branch only returns the message text and throws nothing.
            19 -> return "Invalid timezone format"
            // The subclass and serializer arrays are paired by position, so they must match in
            // length and order. This serializer covers only the date-based units, DayBased and
            // MonthBased.
            20 -> return SealedClassSerializer<DateTimeUnit.DateBased>(
                "kotlinx.datetime.DateTimeUnit.DateBased",
                DateTimeUnit.DateBased::class,
                arrayOf<KClass<out DateTimeUnit.DateBased>>(DateTimeUnit.DayBased::class, DateTimeUnit.MonthBased::class),
                arrayOf<KSerializer<out DateTimeUnit.DateBased>>(DayBasedDateTimeUnitSerializer, MonthBasedDateTimeUnitSerializer)
            )
            // Adds TimeBased to the two date-based cases, so any DateTimeUnit can be encoded and
            // decoded under one serial name.
            21 -> return SealedClassSerializer<DateTimeUnit>(
                "kotlinx.datetime.DateTimeUnit",
                DateTimeUnit::class,
                arrayOf<KClass<out DateTimeUnit>>(DateTimeUnit.DayBased::class, DateTimeUnit.MonthBased::class, DateTimeUnit.TimeBased::class),
                arrayOf<KSerializer<out DateTimeUnit>>(DayBasedDateTimeUnitSerializer, MonthBasedDateTimeUnitSerializer, TimeBasedDateTimeUnitSerializer)
            )
            else -> throw IllegalArgumentException("No network provider $index")
        }
    }


}
