/*
 * Builds ExoPlayer media sources for HLS and DASH playback, choosing the cache and DRM wiring from
 * caller flags and the source's own fields. HLS reads straight over HTTP. DASH goes through one of
 * two cache-backed data source factories: a read-only one, or a writing one used when pre-caching
 * is enabled. The source-based DASH builder can also play from an offline cache with a stored
 * Widevine key set. Its non-pre-cache paths then merge any side-loaded plugin subtitles into the
 * result.
 */
package com.normetor.ottfs.player.extensions

import android.content.Context
import android.net.Uri
import com.normetor.ottfs.log.OttLog
import com.normetor.ottfs.player.BVPlayerParameters
import com.normetor.ottfs.player.PlayerDefaults
import com.normetor.ottfs.player.data.BVPlayerSource
import com.normetor.ottfs.player.data.BVPluginSubtitle
import com.normetor.ottfs.player.error.LoadErrorPolicyAdapter
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSinkFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util

/**
 * HLS has no cache layer and no DRM manager here; every segment comes from HTTP with the shared
 * user agent.
 */
internal fun BVPlayerSource.buildMediaSourceHLS(): HlsMediaSource {
    val mediaItem = MediaItem.Builder().setUri(Uri.parse(url)).build()
    val diskDataSourceFactory = DefaultHttpDataSource.Factory().setUserAgent(PlayerDefaults.userAgent())
    return HlsMediaSource.Factory(diskDataSourceFactory)
        .createMediaSource(mediaItem)
}

private fun buildCacheDataSourceFactory(context: Context, cache: Cache): CacheDataSourceFactory {
    val httpDataSourceFactory = DefaultHttpDataSource.Factory().setUserAgent(PlayerDefaults.userAgent())
    val dataSourceFactory = DefaultDataSourceFactory(context, httpDataSourceFactory)
    val fileDataSourceFactory = FileDataSource.Factory()
    // The sink argument is null, so this cache is only read and never filled. Misses go to the
    // upstream HTTP factory, and a failed cache read falls back to the network because of
    // FLAG_IGNORE_CACHE_ON_ERROR.
    return CacheDataSourceFactory(
        cache,
        dataSourceFactory,
        fileDataSourceFactory,
        null,
        CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
        null
    )

}

private fun buildCacheEnabledDataSourceFactory(context: Context, cache: Cache): CacheDataSourceFactory {
    val userAgent = PlayerDefaults.userAgent()
    val clientFactory = DefaultHttpDataSource.Factory().setUserAgent(userAgent)
    val upstreamFactory = DefaultDataSourceFactory(context, clientFactory)
    // Unlike the read-only factory, this one writes what it downloads into the cache. The sink
    // splits cached data into files of at most 5 MiB (5 * 1024 * 1024 bytes).
    return CacheDataSourceFactory(
        cache,
        upstreamFactory,
        FileDataSource.Factory(),
        CacheDataSinkFactory(cache, 5 * 1024 * 1024L),
        CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
        object : CacheDataSource.EventListener {
            override fun onCachedBytesRead(cacheSizeBytes: Long, cachedBytesRead: Long) {

            }

            override fun onCacheIgnored(reason: Int) {

            }
        }
    )

}

/**
 * Both branches read through the given cache. Pre-cache mode can also write to it and limits
 * playback to the cached stream keys.
 */
internal fun BVPlayerParameters.buildMediaSourceDASH(
    context: Context,
    drmSessionManager: DrmSessionManager,
    downloadCache: Cache,
    cacheStreamKeys: ArrayList<StreamKey>,
    preCacheEnable: Boolean,
): MediaSource {
    val mediaItem = MediaItem.Builder().setUri(Uri.parse(videoUrl)).build()
    val dataSourceFactory = if (preCacheEnable) {
        buildCacheEnabledDataSourceFactory(context, downloadCache)
    } else {
        buildCacheDataSourceFactory(context, downloadCache)
    }
    val mediaSourceFactory = DashMediaSource.Factory(dataSourceFactory)
    // With pre-caching, the manager is set directly and only the cacheStreamKeys tracks load.
    // Otherwise it is wrapped in a provider that returns it for every item.
    if (preCacheEnable) {
        mediaSourceFactory.setDrmSessionManager(drmSessionManager)
        mediaSourceFactory.setStreamKeys(cacheStreamKeys)
    } else {
        mediaSourceFactory.setDrmSessionManagerProvider(
            FixedDrmSessionManagerProvider(
                drmSessionManager,
                2
            )
        )
    }
    // A load error policy is applied only when the parameters carry one; otherwise the factory's
    // default policy stays in place.
    loadErrorPolicy?.let {
        mediaSourceFactory.setLoadErrorHandlingPolicy(LoadErrorPolicyAdapter(it))
    }
    return mediaSourceFactory.createMediaSource(mediaItem)
}

/**
 * There are three exclusive paths: pre-cache with a writing cache, an offline cache with stored
 * stream keys, or the read-only download cache. Only the last two add plugin subtitles.
 */
internal fun BVPlayerSource.buildMediaSourceDASH(
    context: Context,
    drmSessionManager: DrmSessionManager,
    downloadCache: Cache,
    cacheStreamKeys: ArrayList<StreamKey>,
    preCacheEnable: Boolean,
): MediaSource {
    val mediaItem = MediaItem.Builder().setUri(Uri.parse(this.url)).build()
    if (preCacheEnable) {
        val cacheEnableDataSourceFactory = buildCacheEnabledDataSourceFactory(context, downloadCache)
        return DashMediaSource.Factory(cacheEnableDataSourceFactory)
            .setDrmSessionManager(drmSessionManager)
            .setStreamKeys(cacheStreamKeys)
            .createMediaSource(mediaItem)
    } else {
        // This path returns early. It ignores the mediaItem built above and makes one that carries
        // the source's stream keys and the DASH MIME type.
        if (this.offlineCache != null) {

            val mediaItemBuilder = MediaItem
                .Builder()
                .setUri(url)
                .setStreamKeys(streamKeys)
                .setMimeType(MimeTypes.APPLICATION_MPD)
            // The Widevine UUID is only looked up when a keySetId exists, so the UUID and the key
            // set id are set together or not at all.
            val drmSchemeUuid = bvDrmData?.keySetId?.let {
                Util.getDrmUuid("widevine")
            }
            bvDrmData?.keySetId?.let {
                mediaItemBuilder
                    .setDrmUuid(drmSchemeUuid)
                    .setDrmKeySetId(it.toByteArray())
            }
            val mediaItem = mediaItemBuilder.build()
            val httpDataSourceFactory = DefaultHttpDataSource.Factory().setUserAgent(PlayerDefaults.userAgent())
            // A null write sink keeps the offline cache read-only during playback. Anything not
            // cached is fetched over HTTP.
            val cacheDataSourceFactory = CacheDataSource.Factory().setCache(offlineCache)
                .setUpstreamDataSourceFactory(httpDataSourceFactory)
                .setCacheWriteDataSinkFactory(null)
            return DashMediaSource.Factory(cacheDataSourceFactory)
                .setDrmSessionManagerProvider(
                    FixedDrmSessionManagerProvider(
                        drmSessionManager,
                        0
                    )
                )
                .createMediaSource(mediaItem)
                .let {
                    addPluginSubtitles(context, downloadCache, it)
                }
        }
        // This is reached when there is no pre-cache and no offline cache. Playback reads through
        // the download cache without adding to it.
        val cacheDataSourceFactory = buildCacheDataSourceFactory(context, downloadCache)
        return DashMediaSource.Factory(cacheDataSourceFactory)
            .setDrmSessionManagerProvider(
                FixedDrmSessionManagerProvider(
                    drmSessionManager,
                    1
                )
            )
            .createMediaSource(mediaItem)
            .let {
                addPluginSubtitles(context, downloadCache, it)
            }
    }

}


/**
 * This returns the DASH source unchanged unless at least one subtitle source was built. A single
 * failure drops all subtitles. For example, if the second of two subtitles has an empty url,
 * require throws, the catch logs it, subtitleList stays null, and no subtitles are added.
 */
private fun BVPlayerSource.addPluginSubtitles(context: Context, cache: Cache, mediaSource: DashMediaSource): MediaSource {
    var subtitleList: List<SingleSampleMediaSource>? = null
    this.pluginSubtitles?.let { pluginSubtitles ->
        try {
            val cacheDataSourceFactory = buildCacheDataSourceFactory(context, cache)

            // Wrapping the cache factory in DefaultDataSourceFactory lets subtitle URLs with local
            // schemes load directly, while network URLs go through the read-only cache.
            val defaultDataSourceFactory = DefaultDataSourceFactory(context, cacheDataSourceFactory)

            subtitleList = pluginSubtitles.map {
                // The when has no else branch, so every subtitle type must map to a MIME type
                // here.
                val mimeType = when (it.mineType) {
                    BVPluginSubtitle.Type.VTT -> MimeTypes.TEXT_VTT
                    BVPluginSubtitle.Type.TTML -> MimeTypes.APPLICATION_TTML
                }
                require(it.url.isNotEmpty()) { "url must not be empty" }
                // Each subtitle becomes its own single-sample source with an unknown duration
                // (C.TIME_UNSET), labelled with its language.
                SingleSampleMediaSource.Factory(defaultDataSourceFactory).createMediaSource(
                    MediaItem.Subtitle(
                        Uri.parse(it.url),
                        mimeType,
                        it.language
                    ),
                    C.TIME_UNSET
                )
            }
        } catch (e: Exception) {
            OttLog.e("BVPlayer", "Can't create subtitle source: ${e.message}")
        }
    }

    return subtitleList?.let {
        if (it.isNotEmpty()) {
            // The DASH source comes first, followed by the subtitle sources. One video and two
            // subtitles give a merge of three sources.
            val sourceList = mutableListOf<MediaSource>(mediaSource).apply {
                addAll(it)
            }
            MergingMediaSource(*sourceList.toTypedArray())
        } else mediaSource
    } ?: mediaSource
}
