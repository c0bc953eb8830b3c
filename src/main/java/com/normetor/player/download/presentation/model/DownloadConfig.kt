package com.normetor.player.download.presentation.model

import com.normetor.player.common.presentation.model.drm.DrmSecurityLevel
import com.normetor.player.download.domain.model.ExtraByteArrayData

/**
 * One DASH item to download: its manifest URL, its Widevine licence server (null for clear
 * content) with the request headers and security level, the storage path and the host's data.
 */
data class DownloadConfig(
    val mpdUrl: String,
    val licenseUrl: String? = null,
    val headers: Map<String, String> = emptyMap(),
    val drmSecurityLevel: DrmSecurityLevel = DrmSecurityLevel.AUTO,
    val path: String = "",
    val extras: ExtraByteArrayData = ExtraByteArrayData(emptyMap())
)
