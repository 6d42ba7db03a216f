/*
 * Writes debug messages to logcat under one fixed tag.
 */
package com.cyvadex.sourceappsome.utils

import android.util.Log

object LogUtils {
    private const val TAG = "sourceappsome"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }
}
