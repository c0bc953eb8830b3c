/*
 * Declares only a Params holder carrying an mpdUrl, and defines no operation.
 */
package com.normetor.player.download.domain

class UpdateDrmLicenseUseCase {
    data class Params(
        val mpdUrl: String
    )
}
