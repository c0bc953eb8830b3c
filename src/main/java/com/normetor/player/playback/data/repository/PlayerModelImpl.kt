/*
 * Turns a MediaBundle into a BVPlayerSource and feeds it to the player. It also reads the current
 * track groups to list audio languages, subtitles and video qualities. setMediaBundle must come
 * before prepare, since prepare needs the stored context and source. The track lists stay empty
 * until the player has track groups.
 */
package com.normetor.player.playback.data.repository

import android.content.Context
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.util.MimeTypes
import com.normetor.ottfs.player.BVPlayer
import com.google.android.exoplayer.drm.WidevineDrmSecurityLevel
import com.normetor.ottfs.player.data.BVDrmData
import com.normetor.ottfs.player.data.BVDrmScheme
import com.normetor.ottfs.player.data.BVPlayerSource
import com.normetor.player.common.presentation.model.drm.DrmSecurityLevel
import com.normetor.player.playback.domain.model.Drm
import com.normetor.player.playback.data.model.VideoQuality
import com.normetor.player.playback.domain.model.MediaBundle
import com.normetor.player.playback.presentation.model.TrackInfo

/**
 * The player core behind a UniPlayer: the media source of the loaded item and the tracks it offers.
 */
class PlayerModelImpl(val player: BVPlayer) {
    /**
     * Kept from setMediaBundle; the application context, never an activity.
     */
    private var context: Context? = null
    /**
     * The source waiting for prepare.
     */
    private var source: BVPlayerSource? = null

    /**
     * Keeps the player source of a prepared bundle; prepare() hands it to the player.
     */
    fun setMediaBundle(context: Context, bundle: MediaBundle, playWhenReady: Boolean) {
        this.context = context.applicationContext
        // The source is built now, and the player gets it only in prepare.
        source = bundle.toPlayerSource(playWhenReady)
    }

    fun prepare() {
        // Called before setMediaBundle, prepare does nothing.
        val context = context ?: return
        val source = source ?: return
        // Loads the stored source into the player.
        player.prepareSrc(context, source)
    }

    fun seekTo(position: Long) = player.seekTo(position)

    /**
     * Caps the video at a height; zero or less lifts the cap.
     */
    fun setQuality(quality: Int) = player.setMaxVideoHeight(if (quality > 0) quality else Int.MAX_VALUE)

    fun setAudioTrack(language: String?) {
        // The language is passed to the player unchanged.
        player.currentAudioTrack = language
    }

    /**
     * The subtitle by its language id; the "off" item (no id) turns subtitles off.
     */
    fun setSubtitle(subtitle: TrackInfo.Subtitle) {
        // The id is the subtitle's language.
        player.currentSubtitle = subtitle.id
    }

    /**
     * Formats without a language are dropped and repeats removed. Example: "en" at two bitrates
     * gives one "en".
     */
    fun getAudioTracks(): List<String> = formats(C.TRACK_TYPE_AUDIO).mapNotNull { it.language }.distinct()

    /**
     * Each subtitle uses the format's label, or its language when it has no label, and its
     * language as id. Formats without a language are skipped.
     */
    fun getSubtitleTracks(): List<TrackInfo.Subtitle> = formats(C.TRACK_TYPE_TEXT)
        .mapNotNull { format -> format.language?.let { TrackInfo.Subtitle(format.label ?: it, it) } }
        .distinct()

    /**
     * Matches the player's subtitle id against the listed tracks. When none matches, a Subtitle is
     * built using the id for both values.
     */
    fun getCurrentSubtitle(): TrackInfo.Subtitle? =
        player.currentSubtitle?.let { id -> getSubtitleTracks().firstOrNull { it.id == id } ?: TrackInfo.Subtitle(id, id) }

    /**
     * Formats with no known height (0 or less) are skipped.
     */
    fun getQualities(): List<VideoQuality> = formats(C.TRACK_TYPE_VIDEO)
        .filter { it.height > 0 }
        .map { VideoQuality(VideoQuality.Resolution(it.width, it.height), it.bitrate, it.frameRate) }

    /**
     * Takes every format of every group and keeps those of the requested type. The type comes from
     * the sample MIME type, else the container MIME type. Example: "video/avc" is
     * TRACK_TYPE_VIDEO; when both are null the type is unknown, so the format is dropped.
     */
    private fun formats(trackType: Int): List<Format> {
        // Before the player has tracks this is an empty list.
        val groups = player.currentTrackGroups ?: return emptyList()
        // Flattens the groups in order, so the list keeps the player's group order.
        return (0 until groups.length).flatMap { index ->
            val group = groups[index]
            (0 until group.length).map { group.getFormat(it) }
        }.filter { MimeTypes.getTrackType(it.sampleMimeType ?: it.containerMimeType) == trackType }
    }

    /**
     * An online item plays its manifest URL with its DRM. An offline item plays its stored media
     * from the download cache, limited to its stream keys.
     */
    private fun MediaBundle.toPlayerSource(playWhenReady: Boolean): BVPlayerSource = when (this) {
        is MediaBundle.OnlineMediaBundle -> BVPlayerSource(
            url = manifest.url,
            bvDrmData = drm.toDrmData(),
            playWhenReady = playWhenReady
        )
        is MediaBundle.OfflineMediaBundle -> BVPlayerSource(
            url = mediaSource.url,
            bvDrmData = mediaKeySetId?.takeIf { it.isNotEmpty() }?.let {
                // Built only for a non-empty key set id, so an offline item without one plays with
                // no DRM data. The level comes from the bundle.
                BVDrmData(
                    serverUrl = "",
                    scheme = BVDrmScheme.WIDEVINE,
                    widevineDrmSecurityLevel = securityLevel.toWidevineLevel(),
                    keySetId = String(it.toByteArray())
                )
            },
            playWhenReady = playWhenReady,
            offlineCache = cache,
            streamKeys = streamKeys
        )
    }

    /**
     * Widevine with its licence server and level, ClearKey, or no DRM.
     */
    private fun Drm.toDrmData(): BVDrmData? = when (type) {
        "WIDEVINE" -> BVDrmData(
            serverUrl = response.orEmpty(),
            scheme = BVDrmScheme.WIDEVINE,
            widevineDrmSecurityLevel = if (securityLevel == DrmSecurityLevel.L3.value) WidevineDrmSecurityLevel.L3 else WidevineDrmSecurityLevel.L1
        )
        "CLEARKEY" -> BVDrmData(serverUrl = response.orEmpty(), scheme = BVDrmScheme.CLEARKEY)
        else -> null
    }

    /**
     * Every value except L3, AUTO included, maps to L1.
     */
    private fun DrmSecurityLevel.toWidevineLevel() =
        if (this == DrmSecurityLevel.L3) WidevineDrmSecurityLevel.L3 else WidevineDrmSecurityLevel.L1
}
