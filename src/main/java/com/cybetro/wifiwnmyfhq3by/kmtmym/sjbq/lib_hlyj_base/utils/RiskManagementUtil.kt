/*
 * Checks for an su binary at three fixed paths, and checks whether the SIM state is ready; an
 * absent or locked SIM counts as not inserted.
 */
package com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils

import android.content.Context
import android.telephony.TelephonyManager
import java.io.File

object RiskManagementUtil {
    fun isRooted(): Boolean =
        listOf("/system/bin/su", "/system/xbin/su", "/sbin/su").any { File(it).exists() }

    fun isSimCardInserted(context: Context): Boolean =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simState == TelephonyManager.SIM_STATE_READY
}
