/*
 * The reply data of the MeApi calls. Every field is a nullable string, so keys absent from the
 * reply stay null.
 */
package com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.bean

data class GetadswitchResultBean(
    val hardwareInfo: String?,
    val isBlacklist: String?,
    val isMonitor: String?,
    val privacyId: String?,
    val isWait: String?,
    val channel: String?,
    val adSwitch: String?,
    val privacySwitch: String?
)
