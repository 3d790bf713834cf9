/*
 * Names the two kinds of loadable ad: reward video and interstitial.
 */
package com.bravanix.ad.mds

enum class IAdType {
    reward_video,
    interstitial
}
