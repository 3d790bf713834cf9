/*
 * Wraps a TTAdSdk mediation full-screen video ad as an interstitial IAdView. loadAd builds a
 * TTAdNative and an AdSlot for showId. attemptLoadAd then requests the ad, retrying once after an
 * error before reporting failure to the per-ad listener and to the global GMAds.iAdViewListener.
 * An ad that the mediation manager reports ready is pushed into KadControler's cache and
 * PreLoadHelper, then announced with onLoad. show attaches an interaction listener that forwards
 * show, click, close, complete and skip events, then displays the ad; the eCPM, slot, request and
 * SDK-name getters all read the mediation manager's showEcpm.
 */
package com.bravanix.ad.mds.views_load

import android.app.Activity
import android.content.Context
import android.util.Log
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bravanix.ad.mds.GMAds
import com.bravanix.ad.mds.IAdType
import com.bravanix.ad.mds.IAdView
import com.bravanix.ad.mds.IAdViewListener
import com.bravanix.ad.mds.KadControler

class NewGromoreOnInterstitialAd(
    val context: Context,
    val showId: String,
    override var ecpmAdnShowIdListStr: String? = null,
    override var showChainSession: String? = null,
    var initialPosition:String = "",
) : IAdView {
    override fun getPosition(): String {
        return initialPosition
    }

    /**
     * Stays null until onFullScreenVideoAdLoad runs. isValid and getEcpm dereference it with !!;
     * getEcpm catches the resulting exception.
     */
    private var mInterstitialAd: TTFullScreenVideoAd? = null
    private val TAG = "qin"
    /**
     * Per-ad listener set by setOnShowingListener. While null, only GMAds.iAdViewListener hears
     * events.
     */
    private var mUAdViewShowListener: IAdViewListener? = null
    var adNativeLoader:TTAdNative? = null
    var adslot: AdSlot? = null
    /**
     * Counts errors in the current load. With maxRetryCount = 1, one loadAd makes at most two
     * requests.
     */
    private var retryCount = 0
    private val maxRetryCount = 1

    override fun loadAd() {
        // Reset so an instance that is loaded again starts with a full retry allowance.
        retryCount = 0
        createAdSlot()
        attemptLoadAd()
    }

    private fun createAdSlot() {
        // A new TTAdNative per loadAd. If it is null, the safe call in attemptLoadAd sends no
        // request and no listener is notified.
        adNativeLoader = TTAdSdk.getAdManager().createAdNative(context)
        if (adNativeLoader == null) Log.i(TAG, "adNativeLoader is null")
        // Mediation settings: the ad starts muted, with volume 0.7 and bid notification on.
        adslot = AdSlot.Builder()
            .setCodeId(showId)
            .setOrientation(1)
            .setMediationAdSlot(
                MediationAdSlot.Builder()
                    .setMuted(true)
                    .setVolume(0.7f)
                    .setBidNotify(true)
                    .build()
            ).build()
    }

    private fun attemptLoadAd() {
        Log.i(TAG,"开始拿插屏广告")
        // Fires on every attempt, so a failed first try followed by a retry reports two triggers.
        GMAds.iAdViewListener?.onTrigger(this)
        if (adNativeLoader == null) Log.i(TAG, "adNativeLoader is null")
        adNativeLoader?.loadFullScreenVideoAd(adslot, object : TTAdNative.FullScreenVideoAdListener {
            override fun onError(code: Int, message: String?) {
                Log.i(TAG,"插屏广告失败")
                Log.i(TAG, "广告加载失败，错误码: $code, 重试次数: $retryCount/${maxRetryCount}")

                // This is a post-increment check. The first error compares 0 < 1 and retries. The
                // second compares 1 < 1, gives up, resets the counter and reports the load error.
                if (retryCount++ < maxRetryCount) {
                    Log.i(TAG, "重试加载广告...")
                    attemptLoadAd()
                } else {
                    Log.i(TAG, "放弃加载，已达到最大重试次数")
                    retryCount = 0
                    mUAdViewShowListener?.onLoadError(this@NewGromoreOnInterstitialAd)
                    GMAds.iAdViewListener?.onLoadError(this@NewGromoreOnInterstitialAd)
                }
            }

            override fun onFullScreenVideoAdLoad(fullScreenVideoAd: TTFullScreenVideoAd?) {
                Log.i(TAG,"拿插屏广告成功")
                mInterstitialAd = fullScreenVideoAd

                // 判断广告是否已经可用，如果可用，则加入缓存列表
                if (mInterstitialAd != null && mInterstitialAd?.mediationManager?.isReady!!) {
                    KadControler.pushUAdViewCache(this@NewGromoreOnInterstitialAd)
                    Log.i(TAG,"缓存成功")
                    PreLoadHelper.pushPreLoadAd(this@NewGromoreOnInterstitialAd)
                    GMAds.iAdViewListener?.onLoad(this@NewGromoreOnInterstitialAd)
                } else {
                    mUAdViewShowListener?.onLoadError(this@NewGromoreOnInterstitialAd)
                    GMAds.iAdViewListener?.onLoadError(this@NewGromoreOnInterstitialAd)
                }
            }

            // Neither cache callback does anything; readiness is decided in
            // onFullScreenVideoAdLoad.
            override fun onFullScreenVideoCached() {
            }

            override fun onFullScreenVideoCached(fullScreenVideoAd: TTFullScreenVideoAd?) {
            }
        })
    }

    override fun getAdType(): IAdType {
        return IAdType.interstitial
    }

    override fun getEcpm(): Double {
        return try {
            // The eCPM string is parsed as a Double, so "12.5" gives 12.5. A non-numeric string or
            // a missing ad ends in the catch and yields 0.0.
            getEcpm_chapin(mInterstitialAd!!).toDouble()
        } catch (e:Throwable){
            0.0
        }
    }

    override fun show(activity: Activity) {
        // A new interaction listener is set on each show. It reads mUAdViewShowListener when each
        // event fires, so a listener set later still receives events.
        mInterstitialAd?.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
            override fun onAdShow() {
                mUAdViewShowListener?.onAdShow(this@NewGromoreOnInterstitialAd)
                GMAds.iAdViewListener?.onAdShow(this@NewGromoreOnInterstitialAd)
            }

            override fun onAdVideoBarClick() {
                mUAdViewShowListener?.onAdClick(this@NewGromoreOnInterstitialAd)
                GMAds.iAdViewListener?.onAdClick(this@NewGromoreOnInterstitialAd)
            }

            override fun onAdClose() {
                Log.e("NewGromoreOnInterstitialAd","onAdClose")
                mUAdViewShowListener?.onAdClose(this@NewGromoreOnInterstitialAd)
                GMAds.iAdViewListener?.onAdClose(this@NewGromoreOnInterstitialAd)
            }

            override fun onVideoComplete() {
                // Completion reaches only the per-ad listener as onSuccess; the global listener
                // gets no completion event.
                mUAdViewShowListener?.onSuccess(this@NewGromoreOnInterstitialAd)
            }

            override fun onSkippedVideo() {
                mUAdViewShowListener?.onSkipped()
                GMAds.iAdViewListener?.onSkipped()
            }
        })
        // If no ad has loaded, both safe calls do nothing and no callback fires.
        mInterstitialAd?.showFullScreenVideoAd(activity)
    }

    override fun getAdShowId(): String {
        return showId
    }

    override fun getSlotId(): String {
        // toString on a nullable chain gives the text "null" when any link is missing.
        return mInterstitialAd?.mediationManager?.showEcpm?.slotId.toString()
    }

    override fun isValid(): Boolean {
        return mInterstitialAd!!.mediationManager.isReady
    }

    override fun getshowid_bg(): String {
        return mInterstitialAd?.mediationManager?.showEcpm?.requestId.toString()
    }

    override fun toString(): String {
        return ""
    }

    override fun setOnShowingListener(listener: IAdViewListener) {
        mUAdViewShowListener = listener
    }

    override fun getSdkName(): String? {
        return mInterstitialAd?.mediationManager?.showEcpm?.sdkName
    }

    private fun getEcpm_chapin(fullScreenVideoAd: TTFullScreenVideoAd):String {
        val mediationManager = fullScreenVideoAd.mediationManager
        // showEcpm is checked, then read again through the same manager; without it the result is
        // the string "0.0".
        return if (mediationManager?.showEcpm != null) {
            mediationManager.showEcpm.ecpm
        } else {
            "0.0"
        }
    }
}
