/*
 * Sends info and error messages to the Android log under a tag.
 */
package com.bravanix.ad.mds

import android.util.Log

object LLogs {
    fun info(tag: String, msg: String) = Log.i(tag, msg)
    fun err(tag: String, msg: String) = Log.e(tag, msg)
}
