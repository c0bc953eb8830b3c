package com.normetor.player.network.data.remote

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {

    /**
     * The setting that names the player services (flags, licence, DCSL, analytics). Set it before
     * the first player is built; a start or a test points it at its server on this machine.
     */
    @JvmStatic
    var baseUrl: String = "https://fake.com/"

    fun createRetrofit(baseUrl: String, client: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()

    fun createOkHttpClient(interceptor: NetworkInterceptor): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .connectTimeout(30000L, TimeUnit.MILLISECONDS)
            .readTimeout(30000L, TimeUnit.MILLISECONDS)
            .writeTimeout(30000L, TimeUnit.MILLISECONDS)
            .build()
}
