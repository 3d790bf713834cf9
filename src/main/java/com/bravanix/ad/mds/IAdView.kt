/*
 * Describes one ad that can be loaded, shown on an activity and asked for its type, ecpm and ids,
 * with a listener for its show events.
 */
package com.bravanix.ad.mds

import android.app.Activity

/** One loadable, showable ad of the module. */
interface IAdView {
    var ecpmAdnShowIdListStr: String?
    var showChainSession: String?

    fun getPosition(): String
    fun loadAd()
    fun getAdType(): IAdType
    fun getEcpm(): Double
    fun show(activity: Activity)
    fun getAdShowId(): String
    fun getSlotId(): String
    fun isValid(): Boolean
    fun getshowid_bg(): String
    fun setOnShowingListener(listener: IAdViewListener)
    fun getSdkName(): String?
}
