/*
 * Builds the online media bundle for HLS playback from the current media config. The source URL is
 * downloaded and parsed on the IO dispatcher, and a failed fetch or parse ends the call with a
 * PARSE_ERROR server response error. For a master playlist, the distinct variant heights become
 * the manifest's quality list. isVod then decides whether the content is wrapped as video or live,
 * fetching the first variant's media playlist when the top level is a master playlist. A
 * successful result carries the bundle and the START_ONLINE action flag.
 */
package com.normetor.player.playback.domain.usecase.online_playback

import android.net.Uri
import com.normetor.player.playback.data.model.ServerResponseErrorType
import com.normetor.player.playback.domain.manager.PlaybackManagerImpl
import com.normetor.player.playback.domain.model.Content
import com.normetor.player.playback.domain.model.Drm
import com.normetor.player.playback.domain.model.Manifest
import com.normetor.player.playback.domain.model.MediaBundle
import com.normetor.player.playback.domain.model.PseConfig
import com.normetor.player.playback.domain.usecase.base.FlowBaseUseCase
import com.normetor.player.playback.presentation.error.UniErrorEvent
import com.normetor.player.playback.presentation.model.MediaConfig
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser
import java.net.URL
import kotlin.comparisons.naturalOrder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PrepareHlsContentBundleUseCase(private val playbackManager: PlaybackManagerImpl) {

    /**
     * Building the result runs on Default, and each blocking network read switches to
     * ioDispatcher.
     */
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    suspend fun prepareHlsContentBundle(): FlowBaseUseCase.Result = buildResult()

    private suspend fun buildResult(): FlowBaseUseCase.Result =
        withContext(defaultDispatcher) {
            // An empty play list throws here, outside the try below.
            val mediaConfig = playbackManager.getCurrentMediaConfig()

            // Any exception from opening or parsing, including a malformed URL, becomes null, so
            // the elvis below returns the parse error from the outer withContext.
            val hlsPlaylist = withContext(ioDispatcher) {
                try {
                    val connection = URL(mediaConfig.source.url).openStream()
                    HlsPlaylistParser().parse(Uri.parse(mediaConfig.source.url), connection)
                } catch (e: Exception) {
                    null
                }
            } ?: return@withContext FlowBaseUseCase.Result.Error(
                UniErrorEvent.ServerResponseError(ServerResponseErrorType.PARSE_ERROR())
            )

            val queues =
                if (hlsPlaylist is HlsMasterPlaylist) {
                    // Collects each variant height once, in first-seen order, then sorts
                    // ascending; for example, heights 720, 360, 720, 1080 give [360, 720, 1080]. A
                    // media playlist has no variants, so its list stays empty.
                    buildList {
                        hlsPlaylist.variants.forEach { variant ->
                            if (!contains(variant.format.height)) add(variant.format.height)
                        }
                    }.sortedWith(naturalOrder())
                } else {
                    emptyList()
                }

            // For a master playlist this makes a second download, so the content type is known
            // only after both requests finish.
            val isOnDemand = isVod(hlsPlaylist)

            var content: Content? = null
            // The VOD branch uses named arguments, while the live branch passes its arguments by
            // position, so their order must follow the parameter order of Content.Live.create.
            if (isOnDemand) {
                content = Content.Video.create(
                    mediaResourceId = mediaConfig.mediaResourceId,
                    mediaItemType = mediaConfig.mediaItemType,
                    liveSubtitleLanguageInfo = mediaConfig.liveSubtitleLanguageInfo,
                    content = mediaConfig.content,
                    segmentList = mediaConfig.segmentList,
                    findNextContent = mediaConfig.findNextContent
                )
            } else {
                content = Content.Live.create(
                    mediaConfig.mediaResourceId,
                    mediaConfig.liveSubtitleLanguageInfo,
                    mediaConfig.segmentList,
                    mediaConfig.findNextContent,
                    mediaConfig.content
                )
            }

            FlowBaseUseCase.Result.Success(
                MediaBundle.OnlineMediaBundle(
                    Drm(),
                    content,
                    Manifest(
                        format = "hls",
                        quality = queues,
                        url = mediaConfig.source.url,
                        false
                    ),
                    emptyList(),
                    mediaConfig.adVendors,
                    PseConfig()
                ),
                FlowBaseUseCase.ActionFlag.START_ONLINE
            )
        }

    /**
     * Returns true when the playlist has an end tag, which in HLS marks a finished on-demand list,
     * and false for a live one.
     */
    private suspend fun isVod(hlsPlaylist: HlsPlaylist) :  Boolean {
        return when (hlsPlaylist) {
            is HlsMediaPlaylist -> {
                hlsPlaylist.hasEndTag
            }
            is HlsMasterPlaylist -> {
                val variants = hlsPlaylist.variants

                // a master playlist carries no end tag, so the first variant's
                // media playlist is fetched to tell VOD from live
                val firstMediaPlaylist = variants.firstOrNull()
                // With no variants this becomes the text null, which URL rejects, so the catch
                // below yields null and the content counts as live.
                val mediaPlaylistUrl = firstMediaPlaylist?.url.toString()

                val mediaPlaylistByUrl = withContext(ioDispatcher) {
                    try {
                        val connection = URL(mediaPlaylistUrl).openStream()
                        HlsPlaylistParser().parse(Uri.parse(mediaPlaylistUrl), connection)
                    } catch (e: Exception) {
                        null
                    }
                }

                // Anything other than a parsed media playlist, including a failed fetch or a
                // nested master playlist, is reported as not VOD.
                when(mediaPlaylistByUrl) {
                    is HlsMediaPlaylist -> {
                        mediaPlaylistByUrl.hasEndTag
                    }
                    else -> false
                }
            }
            else -> true
        }
    }
}
