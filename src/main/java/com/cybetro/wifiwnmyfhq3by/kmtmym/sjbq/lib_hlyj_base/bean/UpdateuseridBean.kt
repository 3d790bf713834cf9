/*
 * The device identifiers sent as the body of updateUserIdentity.
 */
package com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.bean

data class UpdateuseridBean(
    val oaid: String,
    val bigdata_pid: String,
    val pkg_id: String,
    val androidid: String,
    val imei: String
)
