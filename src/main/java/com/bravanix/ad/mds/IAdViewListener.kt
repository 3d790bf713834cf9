/*
 * Receives an IAdView's load, show, click, skip, close, timeout and error events, most of them
 * with the ad concerned.
 */
package com.bravanix.ad.mds

interface IAdViewListener {
    fun onLoad(adView: IAdView)
    fun onNoAd()
    fun onError(msg: String)
    fun onSuccess(adView: IAdView)
    fun onAdShow(adView: IAdView)
    fun onAdClick(adView: IAdView)
    fun onSkipped()
    fun onLoadError(adView: IAdView)
    fun onTrigger(adView: IAdView)
    fun onTimeOut()
    fun onAdClose(adView: IAdView)
}
