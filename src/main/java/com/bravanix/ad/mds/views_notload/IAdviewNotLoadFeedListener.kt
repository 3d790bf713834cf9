package com.bravanix.ad.mds.views_notload

/** Told by NewGroMoreFeedAdManager when a feed ad shows or fails. */
interface IAdviewNotLoadFeedListener {
    fun onAdShow(adUnitId: String)
    fun onError(adUnitId: String, msg: String)
}
