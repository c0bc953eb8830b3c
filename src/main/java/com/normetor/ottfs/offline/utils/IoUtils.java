/*
 * Closes a resource and swallows any failure, logging its stack trace at debug level under the
 * given tag; a null resource is skipped.
 */
package com.normetor.ottfs.offline.utils;

import android.util.Log;

import com.normetor.ottfs.log.OttLog;

import java.io.Closeable;

public abstract class IoUtils {

    public static final class CloseHelper {

        public static void closeQuietly(String tag, Closeable closeable) {
            if (closeable == null) {
                return;
            }
            try {
                closeable.close();
            } catch (Exception e) {
                OttLog.logger.debug(tag, "close failed: " + Log.getStackTraceString(e));
            }
        }
    }
}
