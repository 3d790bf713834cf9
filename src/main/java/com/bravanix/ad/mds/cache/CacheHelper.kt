package com.bravanix.ad.mds.cache

import android.os.Handler
import android.os.Looper
import com.bravanix.ad.mds.IAdType
import com.bravanix.ad.mds.IAdView
import com.bravanix.ad.mds.KadControler
import com.bravanix.ad.mds.LLogs
import com.bravanix.ad.mds.views_load.NewGromoreOnInterstitialAd
import com.bravanix.ad.mds.views_load.NewGromoreRewardVideoAd

/** Loaded ads waiting to be shown, first in first out. Refills load on the main thread. */
object CacheHelper {
    private const val TAG = "CacheHelper"
    private val cache = ArrayList<IAdView>()
    private val mainHandler = Handler(Looper.getMainLooper())

    @Synchronized
    fun popAd(type: IAdType): IAdView? {
        val ad = cache.firstOrNull { it.getAdType() == type } ?: return null
        cache.remove(ad)
        return ad
    }

    @Synchronized
    fun pushCache(ad: IAdView) {
        cache.add(ad)
        LLogs.info(TAG, "cached ${ad.getAdType()} ${ad.getAdShowId()}")
    }

    /** Loads one reward video per id of KadControler.videoShowIds. */
    fun fillCache_video() = mainHandler.post {
        KadControler.videoShowIds.forEach { NewGromoreRewardVideoAd(KadControler.context, it).loadAd() }
    }

    /** Loads one interstitial per id of KadControler.cpShowIds. */
    fun fillCache_chapin() = mainHandler.post {
        KadControler.cpShowIds.forEach { NewGromoreOnInterstitialAd(KadControler.context, it).loadAd() }
    }
}
