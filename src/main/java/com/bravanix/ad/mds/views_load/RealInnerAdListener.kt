/*
 * Handles every IAdViewListener event by writing one info line under the tag RealInnerAdListener.
 * onError includes its message, while the other events log only their name and ignore the ad
 * passed in.
 */
package com.bravanix.ad.mds.views_load

import com.bravanix.ad.mds.IAdView
import com.bravanix.ad.mds.IAdViewListener
import com.bravanix.ad.mds.LLogs

/** AdManager's default showing listener: it only logs. */
class RealInnerAdListener : IAdViewListener {
    private val TAG = "RealInnerAdListener"

    override fun onLoad(adView: IAdView) = log("onLoad")
    override fun onNoAd() = log("onNoAd")
    override fun onError(msg: String) = log("onError $msg")
    override fun onSuccess(adView: IAdView) = log("onSuccess")
    override fun onAdShow(adView: IAdView) = log("onAdShow")
    override fun onAdClick(adView: IAdView) = log("onAdClick")
    override fun onSkipped() = log("onSkipped")
    override fun onLoadError(adView: IAdView) = log("onLoadError")
    override fun onTrigger(adView: IAdView) = log("onTrigger")
    override fun onTimeOut() = log("onTimeOut")
    override fun onAdClose(adView: IAdView) = log("onAdClose")

    /**
     * All events go through this method, so changing the tag or log level here changes it for
     * every event.
     */
    private fun log(msg: String) {
        LLogs.info(TAG, msg)
    }
}
