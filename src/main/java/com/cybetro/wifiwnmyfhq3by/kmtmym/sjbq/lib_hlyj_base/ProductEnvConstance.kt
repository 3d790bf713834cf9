/*
 * Starts GMAds with the fixed app id and passes its result on to a
 * BaseApplication.SDKInitCallback, turning a null failure message into an empty string.
 */
package com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base

import android.app.Activity
import com.bravanix.ad.mds.GMAds
import com.bravanix.ad.mds.ben.Cfs

object ProductEnvConstance {
    /** The app id that the ad SDK is started with. */
    const val GROMORE_APP_ID = "5687899"

    fun initsdk(activity: Activity, callback: BaseApplication.SDKInitCallback) {
        GMAds.init(activity, Cfs(GROMORE_APP_ID), object : GMAds.InitCallback {
            override fun onSuccess() = callback.onInitSuccess()
            override fun onFailed(code: Int, msg: String?) = callback.onInitFailed(code, msg ?: "")
        })
    }
}
