/*
 * Builds a feed request sized to the screen width and reports the outcome to GMAds.feedListener.
 * On failure it reports an error with the code id; on success it calls onAdShow once the ad's view
 * is in the container. When loadAd is called again on the same instance, the ad shown before is
 * destroyed before it is replaced.
 */
package com.cybetro.wifiwnmyfhq3by.ad

import android.app.Activity
import android.util.Log
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bravanix.ad.mds.GMAds
import com.bravanix.ad.mds.utils.UIUtils

/** Loads one feed ad for codeId and puts its view in the container, replacing what was there. */
class NewGroMoreFeedAdManager(
    private val activity: Activity,
    private val codeId: String,
    private val container: ViewGroup
) {
    private var mFeedAd: TTFeedAd? = null

    fun loadAd() {
        val adSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setImageAcceptedSize(UIUtils.getScreenWidthInPx(activity), 0)
            .build()
        TTAdSdk.getAdManager().createAdNative(activity).loadFeedAd(adSlot, object : TTAdNative.FeedAdListener {
            override fun onError(code: Int, message: String?) {
                Log.i("qin", "信息流广告加载失败: $code $message")
                // A null error message is passed on as an empty string.
                GMAds.feedListener?.onError(codeId, message ?: "")
            }

            override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
                // A null or empty list ends the callback here without telling any listener.
                val ad = ads?.firstOrNull() ?: return
                // If the activity is finishing or destroyed, the ad is dropped and never added to
                // a window that is going away; no listener hears of it.
                if (activity.isFinishing || activity.isDestroyed) return
                // The previous ad's mediation resources are released before its view is removed
                // from the container below.
                mFeedAd?.mediationManager?.destroy()
                mFeedAd = ad
                container.removeAllViews()
                container.addView(ad.adView)
                GMAds.feedListener?.onAdShow(codeId)
            }
        })
    }
}
