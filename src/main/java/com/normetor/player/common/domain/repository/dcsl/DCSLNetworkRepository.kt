package com.normetor.player.common.domain.repository.dcsl

import java.util.UUID
import kotlinx.coroutines.flow.Flow

interface DCSLNetworkRepository {
    /**
     * The Widevine security level ("L1" or "L3") the DCSL service at url gives this device for the
     * DRM system uuid.
     */
    fun checkDcsl(url: String, uuid: UUID): Flow<Result<String>>
}
