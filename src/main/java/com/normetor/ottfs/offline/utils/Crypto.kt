package com.normetor.ottfs.offline.utils

import okhttp3.OkHttpClient

/** The HTTP client the offline downloader shares. */
object Crypto {
    val okHttpClient: Lazy<OkHttpClient> = lazy { OkHttpClient() }
}
