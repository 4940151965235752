/*
 * Three thin log levels over android.util.Log; @JvmStatic lets Java callers write Logger.w(...) as
 * a plain static call.
 */
package com.zalsaren.mirsdk_android.utils

import android.util.Log

/**
 * The SDK's log, written to Android's log under the caller's tag.
 */
object Logger {

    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }
}
