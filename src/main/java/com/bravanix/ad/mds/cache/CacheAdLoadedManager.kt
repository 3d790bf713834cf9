/*
 * Logs the type and show id of an ad once it has loaded.
 */
package com.bravanix.ad.mds.cache

import com.bravanix.ad.mds.IAdView
import com.bravanix.ad.mds.LLogs

object CacheAdLoadedManager {
    fun onAdLoadSucc(ad: IAdView) = LLogs.info("CacheAdLoadedManager", "loaded ${ad.getAdType()} ${ad.getAdShowId()}")
}
