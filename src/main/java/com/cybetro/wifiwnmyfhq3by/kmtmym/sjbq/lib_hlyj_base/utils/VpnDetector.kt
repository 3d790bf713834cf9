/*
 * Asks ConnectivityManager whether the current default network carries VPN transport.
 */
package com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object VpnDetector {
    /** Whether the active network runs through a VPN. */
    fun isProxyActive(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // If there is no active network, or no capabilities for it, the answer is false. The calls
        // need the ACCESS_NETWORK_STATE permission.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }
}
