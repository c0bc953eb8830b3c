/*
 * Holds the DCSL answer.
 */
package com.normetor.player.network.data.remote.model.dcsl.response

import com.google.gson.annotations.SerializedName

/**
 * Nullable because Gson leaves the field null when the key is absent.
 */
data class DCSLResponse(@SerializedName("security_level") val securityLevel: String?)
