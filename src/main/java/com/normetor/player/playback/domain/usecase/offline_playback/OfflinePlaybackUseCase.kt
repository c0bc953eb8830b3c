/*
 * Produces the results for starting offline playback of the item at the playback manager's current
 * index, as a cold flow run on the Main dispatcher given to the base class. It first asks the
 * download tracker whether the item's source URL is downloaded, and emits a single error and stops
 * if it is not. Otherwise it emits the content details, then a media bundle that combines the
 * stored download request, the download cache and a DRM security level. Any exception thrown while
 * building these becomes an invalid-URL error result through the catch at the end.
 */
package com.normetor.player.playback.domain.usecase.offline_playback

import android.content.Context
import android.net.Uri
import com.normetor.player.common.presentation.model.drm.DrmSecurityLevel
import com.normetor.player.download.domain.util.DownloadUtil
import com.normetor.player.playback.data.model.InternalErrorType
import com.normetor.player.playback.domain.manager.PlaybackManagerImpl
import com.normetor.player.playback.domain.model.Content
import com.normetor.player.playback.domain.model.Manifest
import com.normetor.player.playback.domain.model.MediaBundle
import com.normetor.player.playback.domain.usecase.base.FlowBaseUseCase
import com.normetor.player.playback.domain.usecase.base.FlowBaseUseCase.ActionFlag
import com.normetor.player.playback.domain.usecase.base.FlowBaseUseCase.Result
import com.normetor.player.playback.presentation.error.UniErrorEvent
import com.normetor.player.playback.presentation.model.MediaConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

class OfflinePlaybackUseCase(
    private val context: Context,
    private val playbackManager: PlaybackManagerImpl
) : FlowBaseUseCase<Unit, Result>(dispatcher = Dispatchers.Main) {

    override fun execute(input: Unit): Flow<Result> {
        return flow {
            val config = playbackManager.mediaConfigs[playbackManager.currentIndex]
            // Returning after the error ends the flow, so an item that is not downloaded never
            // gets a content-info result.
            if (!DownloadUtil.getDownloadTracker(context).isDownloaded(config.source.url)) {
                val error = UniErrorEvent.InternalError(errorType = InternalErrorType.CONTENT_NOT_DOWNLOADED)
                emit(Result.Error(error))
                return@flow
            }

            /*
            * Get Current Content
            * */
            val contentInfo = Content.Offline(
                id = config.id,
                tracks = config.tracks,
                title = config.title,
                imgUrl = config.imageUrl,
                totalDuration = config.duration
            )

            emit(Result.Success(contentInfo, ActionFlag.GET_CONTENT_INFO))

            /*
            * Get Media Source
            * */
            val download = DownloadUtil.getDownloadTracker(context).getDownload(Uri.parse(config.source.url))

            // isAvailableDASH is true only when the stored request has a non-null keySetId. A
            // missing download record also gives false.
            val mediaSourceInfo = Manifest(
                format = MediaConfig.Protocol.DASH.name,
                quality = emptyList(),
                url = config.source.url,
                isAvailableDASH = download?.request?.keySetId != null
            )

            /*
            * Get Offline Segment Source
            * */
            val downloadInfo = DownloadUtil.getDownloadTracker(context).getDownload(Uri.parse(config.source.url))
            val cache = DownloadUtil.getDownloadCache(context)
            val selectedKeyCollection: DrmSecurityLevel

            // Only a Widevine config can supply its own level. No DRM info, another DRM type, or a
            // Widevine config whose securityLevel is null all fall back to L1.
            if (config.source.drmInfo != null && config.source.drmInfo is MediaConfig.DrmInfo.Widevine) {
                val drmInfo = config.source.drmInfo as MediaConfig.DrmInfo.Widevine
                selectedKeyCollection = drmInfo.securityLevel ?: DrmSecurityLevel.L1
            } else {
                selectedKeyCollection = DrmSecurityLevel.L1
            }

            // The keySetId array is copied into a list. streamKeys and mediaKeySetId are both null
            // when the tracker has no record for the URL.
            val offlineSegmentSource = MediaBundle.OfflineMediaBundle(
                contentInfo = contentInfo,
                mediaSource = mediaSourceInfo,
                streamKeys = downloadInfo?.request?.streamKeys,
                mediaKeySetId = downloadInfo?.request?.keySetId?.toList(),
                cache = cache,
                securityLevel = selectedKeyCollection
            )

            emit(Result.Success(offlineSegmentSource, ActionFlag.START_OFFLINE))
        }.catch {
            // Every exception from the steps above, whether from the index lookup, Uri parsing or
            // the tracker, is reported as INVALID_URL.
            val error = UniErrorEvent.InternalError(errorType = InternalErrorType.INVALID_URL)
            emit(Result.Error(error))
        }
    }
}
