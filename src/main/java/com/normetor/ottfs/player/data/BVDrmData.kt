package com.normetor.ottfs.player.data

import com.google.android.exoplayer.drm.WidevineDrmSecurityLevel

/**
 * DRM of one item: the licence server, the scheme, what goes into the licence request, and for a
 * downloaded Widevine item its offline key set id.
 */
data class BVDrmData(
    val serverUrl: String,
    val scheme: BVDrmScheme,
    val drmLicenseHeader: BVDrmLicenseHeader = BVDrmLicenseHeader(),
    val customHeaders: HashMap<String, String> = HashMap(),
    val customData: HashMap<String, String> = HashMap(),
    val widevineDrmSecurityLevel: WidevineDrmSecurityLevel = WidevineDrmSecurityLevel.L1,
    val keySetId: String? = null,
)
