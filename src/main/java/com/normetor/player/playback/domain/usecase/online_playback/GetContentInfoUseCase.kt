/*
 * Builds Content for the current play list item from its MediaConfig and the downloaded manifest
 * text, and returns it as a GET_CONTENT_INFO step result.
 */
package com.normetor.player.playback.domain.usecase.online_playback

import com.normetor.player.playback.domain.manager.PlaybackManagerImpl
import com.normetor.player.playback.domain.model.Content
import com.normetor.player.playback.domain.usecase.base.FlowBaseUseCase

/**
 * The current item as content: live when its DASH manifest is dynamic, video otherwise.
 */
class GetContentInfoUseCase(private val playbackManager: PlaybackManagerImpl) {
    suspend operator fun invoke(manifest: String): FlowBaseUseCase.Result {
        val config = playbackManager.getCurrentMediaConfig()
        // content wins over title; title is used only when content is null.
        val title = config.content ?: config.title
        // Matches type="dynamic" inside the MPD opening tag, allowing spaces around the equals
        // sign. For example, <MPD type = "dynamic"> matches, while a static MPD or an HLS playlist
        // gives false and so a Video.
        val isLive = Regex("<MPD[^>]*type\\s*=\\s*\"dynamic\"").containsMatchIn(manifest)
        val content = if (isLive) {
            Content.Live.create(config.mediaResourceId, config.liveSubtitleLanguageInfo, config.segmentList, config.findNextContent, title)
        } else {
            Content.Video.create(
                mediaResourceId = config.mediaResourceId,
                mediaItemType = config.mediaItemType,
                liveSubtitleLanguageInfo = config.liveSubtitleLanguageInfo,
                content = title,
                segmentList = config.segmentList,
                findNextContent = config.findNextContent
            )
        }
        return FlowBaseUseCase.Result.Success(content, FlowBaseUseCase.ActionFlag.GET_CONTENT_INFO)
    }
}
