package com.normetor.player.download.data

import android.content.Context

/**
 * When each download's offline licence runs out, by manifest URL ("-1" when unknown).
 */
class LicenseExpiredTimestampDataSourceImpl(context: Context) {
    private val preferences = context.getSharedPreferences("license_expired_timestamp", Context.MODE_PRIVATE)

    fun saveLicenseExpiredTimestamp(mpdUrl: String, timestamp: String) {
        preferences.edit().putString(mpdUrl, timestamp).apply()
    }
}
