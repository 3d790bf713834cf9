/*
 * Routes interstitial and rewarded-video requests from an Activity to GMAds.loadAd and shows
 * whatever ad the returned LiveData delivers. Each entry point observes that LiveData with
 * observeForever. A non-null IAdView gets the caller's IAdViewListener attached before
 * show(activity) runs, and a null value is reported through AdLoadListener.onAdLoadFailed(null).
 * loadChapin and loadVideo first consult AppConfigUtils.isMonitorUser and may fail at once without
 * requesting anything. loadChapin also waits a random delay on the main dispatcher before it
 * requests.
 */
package com.bravanix.ad.mds.manager

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.util.Log
import com.bravanix.ad.mds.GMAds
import com.bravanix.ad.mds.IAdType
import com.bravanix.ad.mds.IAdView
import com.bravanix.ad.mds.IAdViewListener
import com.bravanix.ad.mds.utils.AppConfigUtils
import com.bravanix.ad.mds.views_load.RealInnerAdListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AdManager{

    /**
     * Default listener for loadChapin and loadVideo; AdManager is an object, so every call that
     * relies on the default shares this one instance.
     */
    private val defaultAdViewListener = RealInnerAdListener()

    fun loadTwoChapin(
        activity: Activity,
        listener: IAdViewListener,
        adLoadListener: AdLoadListener,
    ) {
        // Unlike loadChapin, this path has no monitor check and no delay; the request starts at
        // once.
        val adViewLiveData = GMAds.loadAd(activity, IAdType.interstitial)
        // With no lifecycle owner, this block runs for every value the LiveData emits after
        // observation begins, not just the first.
        adViewLiveData.observeForever {
            if (it != null) {
                it.setOnShowingListener(listener)
                it.show(activity)
            } else {
                adLoadListener.onAdLoadFailed(null)
            }
        }
    }

    fun loadChapin(
        activity: Activity,
        position: Int,
        listener: IAdViewListener? = defaultAdViewListener,
        adLoadListener: AdLoadListener,
        checkMonitor: Boolean = true
    ) {
        Log.e("qin", "开始加载插屏广告")
        // Passing checkMonitor = false skips the check. Otherwise a monitor user gets a
        // synchronous failure with a null ad and no request is made.
        if (checkMonitor && AppConfigUtils.isMonitorUser()) {
            Log.e("qin", "触发拦截：当前为监控用户且场景要求拦截")
            adLoadListener.onAdLoadFailed(null)
            return
        }

        // 随机延迟后再加载插屏广告
        val delay = (200..1000).random().toLong()
        // A fresh scope on the main dispatcher, not tied to the activity, so loadAd and
        // observeForever run on the main thread after the wait.
        CoroutineScope(Dispatchers.Main).launch {
            kotlinx.coroutines.delay(delay)
            val adViewLiveData = GMAds.loadAd(activity, IAdType.interstitial)
            adViewLiveData.observeForever {
                if (it != null) {
                    // When listener is null, the ad is shown without setting any showing listener.
                    listener?.let { showListener -> it.setOnShowingListener(showListener) }
                    it.show(activity)
                } else {
                    adLoadListener.onAdLoadFailed(null)
                }
            }
        }
    }

    fun loadVideo(
        activity: Activity,
        position: Int,
        listener: IAdViewListener = defaultAdViewListener,
        adLoadListener: AdLoadListener,
    ) {
        Log.e("qin", "开始加载视频广告")
        // For monitor users, only an Activity whose simple class name is exactly "IndexMainAcvity"
        // may go on; any other activity fails immediately.
        if (AppConfigUtils.isMonitorUser() && activity::class.java.simpleName != "IndexMainAcvity") {
            adLoadListener.onAdLoadFailed(null)
            return
        }
        val adViewLiveData = GMAds.loadAd(activity, IAdType.reward_video)
        adViewLiveData.observeForever {
            if (it != null) {
                it.setOnShowingListener(listener)
                it.show(activity)
            } else {
                adLoadListener.onAdLoadFailed(null)
            }
        }
    }



    private fun isAppInForeground(context: Context): Boolean {
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the first task returned is checked; the result is false when the list is empty or
        // its top activity is null.
        val tasks = activityManager.getRunningTasks(1)
        if (tasks.isNotEmpty()) {
            val topActivity = tasks[0].topActivity
            return topActivity?.packageName == context.packageName
        }
        return false
    }

    /**
     * Failure callback shared by all three loaders; every call in this object passes null as the
     * ad.
     */
    interface AdLoadListener {
        fun onAdLoadFailed(ad: IAdView?)
    }
}
