package com.bravanix.ad.mds.ben

/** What the ad SDK is started with. */
data class Cfs(val gromoreAppId: String)
