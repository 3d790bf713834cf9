package com.bravanix.ad.mds.ben

/** The ad ids of an ad_config asset: {"ids": {"videos": [...], "chapins": [...]}}. */
data class AdIds(val ids: Ids) {
    data class Ids(val videos: List<String>, val chapins: List<String>)
}
