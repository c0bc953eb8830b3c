/*
 * Builds the two results an offline playback start needs for the item at the playback manager's
 * current index: first the content details, then a media bundle that describes the downloaded DASH
 * stream. Both come from one cold flow, so each collection repeats the lookup of the download
 * record by the item's source URL.
 */
package com.normetor.player.playback.domain.usecase.offline_playback

import android.content.Context
import android.net.Uri
import com.normetor.player.download.domain.util.DownloadUtil
import com.normetor.player.playback.domain.manager.PlaybackManagerImpl
import com.normetor.player.playback.domain.model.Content
import com.normetor.player.playback.domain.model.Manifest
import com.normetor.player.playback.domain.model.MediaBundle
import com.normetor.player.playback.domain.usecase.base.FlowBaseUseCase
import com.normetor.player.playback.domain.usecase.base.FlowBaseUseCase.ActionFlag
import com.normetor.player.playback.domain.usecase.base.FlowBaseUseCase.Result
import com.normetor.player.playback.presentation.model.MediaConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class LegacyOfflinePlaybackUseCase(
    private val context: Context,
    private val playbackManager: PlaybackManagerImpl
): FlowBaseUseCase<Unit, Result>(Dispatchers.Main) {

    override fun execute(input: Unit): Flow<Result> = flow {
        // The config is read when the flow is collected, not when execute is called. An index
        // outside mediaConfigs throws inside the flow, and nothing here catches it.
        val config = playbackManager.mediaConfigs[playbackManager.currentIndex]
        // download is nullable. Every later use goes through safe calls, so a URL with no record
        // gives false and null fields rather than an exception.
        val download = DownloadUtil.getDownloadTracker(context).getDownload(Uri.parse(config.source.url))

        val contentInfo = Content.Offline(
            id = config.id,
            title = config.title,
            imgUrl = config.imageUrl,
        )

        emit(Result.Success(contentInfo, ActionFlag.GET_CONTENT_INFO))

        // isAvailableDASH is true only when the stored request has a non-null keySetId.
        val mediaSource = Manifest(
            format = MediaConfig.Protocol.DASH.name,
            quality = emptyList(),
            url = config.source.url,
            isAvailableDASH = download?.request?.keySetId != null,
        )

        // Only streamKeys come from the download record. The key set id list is always empty and
        // the cache is always null.
        val offlineSegmentSource = MediaBundle.OfflineMediaBundle(
            contentInfo = contentInfo,
            mediaSource = mediaSource,
            streamKeys = download?.request?.streamKeys,
            mediaKeySetId = emptyList(),
            cache = null
        )

        emit(Result.Success(offlineSegmentSource, ActionFlag.START_OFFLINE))
    }
}
