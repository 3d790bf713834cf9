package com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.bean

/** The device report sent with each ad-switch request. */
data class GetadswitchBean(
    val hardwareInfo: String,
    val timeStamp: String,
    val nativeAdSwitch: String,
    val nativePrivacySwitch: String,
    val isBlacklist: String,
    val isMonitor: String,
    val isproxy: Boolean,
    val isCharging: Boolean,
    val chargingType: String,
    val rooted: Boolean,
    val cpuName: String,
    val sim: Boolean,
    val batteryLevel: Int,
    val isproxyActive: Boolean,
    val oaid: String,
    val blacklist: List<String>,
    val whitelist: List<String>
)
