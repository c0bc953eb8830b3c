package com.normetor.player.common.data.extension

import android.net.Uri
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * A time in epoch milliseconds as ISO 8601 in UTC, e.g. 2024-01-02T03:04:05.006Z.
 */
fun formatLong(value: Long): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Date(value))

/**
 * The DCSL (device certificate status list) service sits beside the licence server: the scheme,
 * host and port of the licence URL with the path "dcsl".
 */
fun String.toDcslUrl(): String {
    val uri = Uri.parse(this)
    val authority = uri.encodedAuthority ?: return ""
    return "${uri.scheme ?: "https"}://$authority/dcsl"
}
