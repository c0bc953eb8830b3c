package com.normetor.player.download.domain.model

/**
 * The host's own data stored with a download (as JSON in the download request).
 */
data class ExtraByteArrayData(val value: Map<String, String>)
