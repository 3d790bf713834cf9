/*
 * Logs the type and show id of an ad handed over after a successful load.
 */
package com.bravanix.ad.mds.views_load

import com.bravanix.ad.mds.IAdView
import com.bravanix.ad.mds.LLogs

object PreLoadHelper {
    fun pushPreLoadAd(ad: IAdView) = LLogs.info("PreLoadHelper", "preloaded ${ad.getAdType()} ${ad.getAdShowId()}")
}
