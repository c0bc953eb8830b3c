package com.normetor.player.common.presentation.model.drm

/**
 * Widevine security level; AUTO asks the DCSL service which one the device may use.
 */
enum class DrmSecurityLevel(val value: String) {
    L1("L1"),
    L3("L3"),
    AUTO("AUTO")
}
