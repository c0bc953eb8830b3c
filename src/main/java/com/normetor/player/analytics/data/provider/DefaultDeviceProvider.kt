/*
 * Supplies device strings for analytics, each computed on first read and then kept in a backing
 * field: the system Android ID, an OS release label, and a tablet or phone category. An empty
 * string marks a value as not yet computed, so a result that comes out empty is looked up again on
 * the next read.
 */
package com.normetor.player.analytics.data.provider

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import com.normetor.player.analytics.domain.provider.DeviceProvider

class DefaultDeviceProvider(private val context: Context) : DeviceProvider {

    val androidId: String
        @SuppressLint("HardwareIds")
        get() {
            if (_androidId.isEmpty()) {
                // A SecurityException and a null lookup both end as an empty ID rather than an
                // error.
                _androidId = try {
                    Settings.Secure.getString(context.applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
                } catch (securityException: SecurityException) {
                    ""
                } ?: ""
            }
            return _androidId
        }
    private var _androidId: String = ""

    val devicePlatform: String
        get() {
            if (_devicePlatform.isEmpty()) {
                _devicePlatform = "Android ${Build.VERSION.RELEASE}"
            }
            return _devicePlatform
        }
    private var _devicePlatform: String = ""

    val deviceCategory: String
        get() {
            if (_deviceCategory.isEmpty()) {
                // Masking keeps only the size bits; for example XLARGE or LARGE maps to tablet,
                // while NORMAL or SMALL maps to phone.
                val screenLayout = this.context.applicationContext.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
                _deviceCategory = when (screenLayout) {
                    Configuration.SCREENLAYOUT_SIZE_XLARGE,
                    Configuration.SCREENLAYOUT_SIZE_LARGE -> "tablet"
                    else -> "phone"
                }
            }
            return _deviceCategory
        }
    private var _deviceCategory: String = ""
}
