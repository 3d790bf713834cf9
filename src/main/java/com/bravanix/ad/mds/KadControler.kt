/*
 * Holds the shared ad-loading state, namely the application context, the id lists and the network
 * flags, and serves ads from CacheHelper's cache. loadAd pops a cached ad on a background
 * coroutine and posts it, or null, to a new LiveData. pushUAdViewCache stores a loaded ad and then
 * notifies CacheAdLoadedManager.
 */
package com.bravanix.ad.mds

import android.app.Activity
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bravanix.ad.mds.cache.CacheAdLoadedManager
import com.bravanix.ad.mds.cache.CacheHelper

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal object KadControler {
    lateinit var context: Context
    private val TAG = "KadControler"
    var cpShowIds = listOf<String>()
    var videoShowIds = listOf<String>()

    var isNetworkAvailable: Boolean = true

    private val _networkStatus = MutableLiveData<Boolean>()

    var networkStatus: LiveData<Boolean> = _networkStatus

    fun loadAd(activity: Activity, adType: IAdType): LiveData<IAdView?> {
        if (!this::context.isInitialized) {
            LLogs.err(TAG, "KadControler未初始化，请先调用init()方法。")
            return MutableLiveData<IAdView?>()
        }

        val data = MutableLiveData<IAdView?>()

        LLogs.info(TAG, "load 广告 >>>")
        // GlobalScope ties this work to no lifecycle, so it finishes even after the requesting
        // screen is gone.
        GlobalScope.launch {
            LLogs.info(TAG, "load 广告 >>>")
            val result = CacheHelper.popAd(adType)
            LLogs.info(TAG, "load 广告, 结果: ${result?.toString()}")
            data.postValue(result)
            // Null has already been posted, so this request gets no ad, and only reward-video and
            // interstitial types trigger a refill that can serve a later call.
            if (result == null) {
                LLogs.info(TAG, "缓存为空，开始补充广告")
                // 触发补充缓存
                if (adType == IAdType.reward_video) CacheHelper.fillCache_video()
                if (adType == IAdType.interstitial) CacheHelper.fillCache_chapin()
            }
        }

        return data
    }

    fun firstFillCache() {
        CacheHelper.fillCache_video()
        CacheHelper.fillCache_chapin()
    }

    internal fun pushUAdViewCache(uadView: IAdView) {
        CacheHelper.pushCache(uadView)
        CacheAdLoadedManager.onAdLoadSucc(uadView)
    }

    private fun onNetworkRestored() {
    }
}
