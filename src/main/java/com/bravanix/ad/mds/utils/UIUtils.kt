/*
 * Reads the screen size from the context's display metrics and converts pixels to dp.
 */
package com.bravanix.ad.mds.utils

import android.content.Context

object UIUtils {
    fun getScreenWidthInPx(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getScreenWidthDp(context: Context): Int = px2dip(context, getScreenWidthInPx(context))

    /**
     * Adding 0.5 before truncating rounds to the nearest dp: 1080 px at density 2.75 gives 392.7 +
     * 0.5 = 393.2, so 393.
     */
    fun px2dip(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density + 0.5f).toInt()
}
