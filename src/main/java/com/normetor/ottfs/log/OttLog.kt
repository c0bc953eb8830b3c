/*
 * Sends debug, error, info and warning messages to Android's Log only while the shared enabled
 * flag is true. The flag starts false, so nothing is written until a caller sets it. e and d
 * forward to the Logger methods.
 */
package com.normetor.ottfs.log

import android.util.Log

object OttLog {

    var enabled: Boolean = false

    @JvmField
    val logger = Logger

    fun e(tag: String, msg: String) = Logger.error(tag, msg)

    fun d(tag: String, msg: String) = Logger.debug(tag, msg)

    object Logger {
        fun debug(tag: String, msg: String) {
            if (enabled) Log.d(tag, msg)
        }

        fun error(tag: String, msg: String) {
            if (enabled) Log.e(tag, msg)
        }

        fun error(tag: String, msg: String, tr: Exception) {
            if (enabled) Log.e(tag, msg, tr)
        }

        fun info(tag: String, msg: String) {
            if (enabled) Log.i(tag, msg)
        }

        fun warn(tag: String, msg: String) {
            if (enabled) Log.w(tag, msg)
        }
    }
}
