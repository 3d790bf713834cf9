/*
 * One white-list entry: a label paired with its string value.
 */
package com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.net

data class White(
    val dictLabel: String,
    val dictValue: String
)
