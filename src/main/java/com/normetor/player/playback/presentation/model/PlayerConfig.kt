package com.normetor.player.playback.presentation.model

import com.normetor.ottfs.player.trackselection.BVTrackSelectionController

/**
 * How UniPlayer.Builder builds a player. The licence key falls back to the manifest meta-data
 * "UNI_PLAYER_LICENSE_KEY" when null.
 */
data class PlayerConfig(
    val licenseKey: String? = null,
    val serviceConfig: ServiceConfig = ServiceConfig(),
    val trackSelectionController: BVTrackSelectionController? = null,
    val userAgent: String = "UniPlayer",
    val loadControl: LoadControl? = null,
    val enableCache: Boolean = false,
    val enableOffline: Boolean = true,
    val enableRetry: Boolean = true,
    val enableDebugLog: Boolean = false,
    val timeoutMillis: Long = 30_000L,
    val isRepeat: Boolean = false,
    val commonProperties: Map<String, Any> = emptyMap(),
    val extra: Map<String, Any> = emptyMap(),
    val playLogger: PlayLogger? = null,
    val isHlsEnabled: Boolean = true
) {
    data class ServiceConfig(val licenseVersion: LicenseVersion = LicenseVersion.V1) {
        enum class LicenseVersion { V1, V2 }
    }

    /**
     * Buffer sizes in milliseconds; null keeps the player's default.
     */
    data class LoadControl(
        val minBufferMs: Int? = null,
        val maxBufferMs: Int? = null,
        val bufferForPlaybackMs: Int? = null,
        val bufferForPlaybackAfterRebufferMs: Int? = null
    )

    /**
     * Receives every player log event with its properties.
     */
    fun interface PlayLogger {
        fun onLog(eventName: String, properties: Map<String, Any?>)
    }
}
