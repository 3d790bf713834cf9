package com.bravanix.ad.mds.utils

object AppConfigUtils {
    /** A monitor user is one whose stored "isMonitor" is "0". */
    fun isMonitorUser(): Boolean = BaseAdSpUtils.getInstance().getString("isMonitor") == "0"
}
