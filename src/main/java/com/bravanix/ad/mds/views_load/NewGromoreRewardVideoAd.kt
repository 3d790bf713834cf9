/*
 * Loads and shows one reward video through the TTAdSdk mediation API and adapts it to IAdView.
 * loadAd must run before show, because only the load callback fills mRewardVideoAd. Until then,
 * show does nothing, getEcpm returns 0.0 and the id getters return "null". Load results go to
 * KadControler's cache, to PreLoadHelper and to the global GMAds listener. Show events go to the
 * listener passed to setOnShowingListener, if it was set before the event, and to the global
 * listener.
 */
package com.bravanix.ad.mds.views_load

import android.app.Activity
import android.content.Context
import android.util.Log
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bravanix.ad.mds.GMAds
import com.bravanix.ad.mds.IAdType
import com.bravanix.ad.mds.IAdView
import com.bravanix.ad.mds.IAdViewListener
import com.bravanix.ad.mds.KadControler

/**
 * Wraps one reward video ad, as NewGromoreOnInterstitialAd wraps an interstitial: loadAd fetches it
 * and caches it once ready, show plays it and reports to the showing and the global listener.
 */
class NewGromoreRewardVideoAd(
    val context: Context,
    val showId: String,
    override var ecpmAdnShowIdListStr: String? = null,
    override var showChainSession: String? = null,
    var initialPosition: String = "",
) : IAdView {
    private val TAG = "qin"
    private var mRewardVideoAd: TTRewardVideoAd? = null
    /**
     * Null until setOnShowingListener is called, so events that come before that reach only the
     * global listener.
     */
    private var mUAdViewShowListener: IAdViewListener? = null

    override fun getPosition(): String = initialPosition

    override fun loadAd() {
        Log.i(TAG, "开始拿激励视频广告")
        // The global listener hears that a load was requested before the request is even built.
        GMAds.iAdViewListener?.onTrigger(this)
        val adslot = AdSlot.Builder()
            .setCodeId(showId)
            .setOrientation(1)
            .setMediationAdSlot(MediationAdSlot.Builder().setMuted(true).setVolume(0.7f).setBidNotify(true).build())
            .build()
        TTAdSdk.getAdManager().createAdNative(context).loadRewardVideoAd(adslot, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String?) {
                Log.i(TAG, "激励视频广告加载失败，错误码: $code, $message")
                // A load failure reaches the showing listener only if that listener was set before
                // this callback fires.
                mUAdViewShowListener?.onLoadError(this@NewGromoreRewardVideoAd)
                GMAds.iAdViewListener?.onLoadError(this@NewGromoreRewardVideoAd)
            }

            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                // The ad is stored before the ready check, so an ad that loaded but is not ready
                // is still kept, and isValid returns false for it.
                mRewardVideoAd = ad
                // Only a non-null, ready ad is cached and preloaded. A null or unready one is
                // reported as a load error to the global listener only, not to the showing
                // listener.
                if (ad != null && ad.mediationManager.isReady) {
                    KadControler.pushUAdViewCache(this@NewGromoreRewardVideoAd)
                    PreLoadHelper.pushPreLoadAd(this@NewGromoreRewardVideoAd)
                    GMAds.iAdViewListener?.onLoad(this@NewGromoreRewardVideoAd)
                } else {
                    GMAds.iAdViewListener?.onLoadError(this@NewGromoreRewardVideoAd)
                }
            }
        })
    }

    override fun getAdType(): IAdType = IAdType.reward_video

    /**
     * The mediation manager gives ecpm as a string: "12.5" becomes 12.5, while a null at any step
     * or a non-numeric string such as "" becomes 0.0.
     */
    override fun getEcpm(): Double = mRewardVideoAd?.mediationManager?.showEcpm?.ecpm?.toDoubleOrNull() ?: 0.0

    /**
     * The interaction listener is attached just before each show, so every call replaces the one
     * set by the call before it.
     */
    override fun show(activity: Activity) {
        mRewardVideoAd?.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {
                mUAdViewShowListener?.onAdShow(this@NewGromoreRewardVideoAd)
                GMAds.iAdViewListener?.onAdShow(this@NewGromoreRewardVideoAd)
            }

            override fun onAdVideoBarClick() {
                mUAdViewShowListener?.onAdClick(this@NewGromoreRewardVideoAd)
                GMAds.iAdViewListener?.onAdClick(this@NewGromoreRewardVideoAd)
            }

            override fun onAdClose() {
                mUAdViewShowListener?.onAdClose(this@NewGromoreRewardVideoAd)
                GMAds.iAdViewListener?.onAdClose(this@NewGromoreRewardVideoAd)
            }

            override fun onVideoComplete() {
                // Completion is reported as onSuccess to the showing listener only; the global
                // listener does not hear it.
                mUAdViewShowListener?.onSuccess(this@NewGromoreRewardVideoAd)
            }

            override fun onSkippedVideo() {
                mUAdViewShowListener?.onSkipped()
                GMAds.iAdViewListener?.onSkipped()
            }
        })
        mRewardVideoAd?.showRewardVideoAd(activity)
    }

    override fun getAdShowId(): String = showId

    /**
     * Calling toString on a null value yields the text "null", so this getter and getshowid_bg
     * never return null, even before a load.
     */
    override fun getSlotId(): String = mRewardVideoAd?.mediationManager?.showEcpm?.slotId.toString()

    /**
     * True only when an ad has loaded and its mediation manager reports it ready; false before
     * loading and after a failed load.
     */
    override fun isValid(): Boolean = mRewardVideoAd?.mediationManager?.isReady == true

    override fun getshowid_bg(): String = mRewardVideoAd?.mediationManager?.showEcpm?.requestId.toString()

    override fun setOnShowingListener(listener: IAdViewListener) {
        mUAdViewShowListener = listener
    }

    override fun getSdkName(): String? = mRewardVideoAd?.mediationManager?.showEcpm?.sdkName

    /**
     * Printing the ad gives an empty string instead of the default class name and hash.
     */
    override fun toString(): String = ""
}
