/*
 * Receives the events of a splash ad, keyed by ad unit id: trigger, success, show, click and
 * close, plus error, skip and goMain callbacks.
 */
package com.bravanix.ad.mds.views_notload

import com.bytedance.sdk.openadsdk.CSJSplashAd

interface IAdviewNotLoadSplashListener {
    fun onTrigger(adUnitId: String)
    fun onSuccess(ad: CSJSplashAd, adUnitId: String)
    fun onAdShow(ad: CSJSplashAd, adUnitId: String)
    fun onAdClick(ad: CSJSplashAd, adUnitId: String)
    fun onAdClose(ad: CSJSplashAd, adUnitId: String)
    fun onError(msg: String)
    fun onSkipped()
    fun goMain()
}
