/*
 * Models the item on screen as a downloaded item, an on-demand video or a live stream, each
 * exposing a title. The Video and Live create factories take a nullable title and turn null into
 * an empty string, so title is never null.
 */
package com.normetor.player.playback.domain.model

/**
 * What is being played, as the control panel shows it.
 */
sealed class Content {
    abstract val title: String

    /**
     * Offline items default to no tracks and a zero total duration.
     */
    data class Offline(
        val id: String,
        val tracks: List<String> = emptyList(),
        override val title: String,
        val imgUrl: String,
        val totalDuration: Long = 0L
    ) : Content()

    data class Video(
        val mediaResourceId: String,
        val mediaItemType: String,
        val liveSubtitleLanguageInfo: List<String>,
        override val title: String,
        val segmentList: List<String>,
        val findNextContent: Boolean
    ) : Content() {
        companion object {
            fun create(
                mediaResourceId: String,
                mediaItemType: String,
                liveSubtitleLanguageInfo: List<String>,
                content: String?,
                segmentList: List<String>,
                findNextContent: Boolean
            ) = Video(mediaResourceId, mediaItemType, liveSubtitleLanguageInfo, content.orEmpty(), segmentList, findNextContent)
        }
    }

    data class Live(
        val mediaResourceId: String,
        val liveSubtitleLanguageInfo: List<String>,
        val segmentList: List<String>,
        val findNextContent: Boolean,
        override val title: String
    ) : Content() {
        companion object {
            /**
             * Positional callers must pass the title last, after findNextContent, as
             * GetContentInfoUseCase does.
             */
            fun create(
                mediaResourceId: String,
                liveSubtitleLanguageInfo: List<String>,
                segmentList: List<String>,
                findNextContent: Boolean,
                content: String?
            ) = Live(mediaResourceId, liveSubtitleLanguageInfo, segmentList, findNextContent, content.orEmpty())
        }
    }
}
