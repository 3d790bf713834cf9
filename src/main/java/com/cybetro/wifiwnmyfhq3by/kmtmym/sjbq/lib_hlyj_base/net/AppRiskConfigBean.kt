/*
 * Groups a black list and a white list of label-value entries together.
 */
package com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.net

data class AppRiskConfigBean(
    val blackList: List<Black>,
    val whiteList: List<White>
)
