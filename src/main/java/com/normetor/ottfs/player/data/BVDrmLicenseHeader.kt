package com.normetor.ottfs.player.data

import com.google.android.exoplayer2.drm.HttpMediaDrmCallback

/** Request headers put on every licence request of an item. */
data class BVDrmLicenseHeader(val headers: Map<String, String> = emptyMap()) {
    fun createDrmCallback(callback: HttpMediaDrmCallback): HttpMediaDrmCallback {
        headers.forEach { (name, value) -> callback.setKeyRequestProperty(name, value) }
        return callback
    }
}
