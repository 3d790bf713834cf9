/*
 * Answers device questions from the package manager, the sticky battery broadcast, system services
 * and Settings. Each method reads fresh values on every call and keeps no state; getInstance
 * returns the object itself for Java-style callers.
 */
package com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

/** Device facts that the server calls report. */
object DeviceModeUtil {
    @JvmStatic
    fun getInstance() = this

    /**
     * getPackageInfo throws NameNotFoundException for a package that is absent, which is turned
     * into false. On Android 11 and later, packages not declared visible to this app are also
     * reported as absent.
     */
    private fun isInstalled(context: Context, packageName: String) = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** The first of the given packages that is installed, as a list of at most one. */
    fun getFirstInstalledApp(context: Context, packages: List<String>): List<String> =
        listOfNotNull(packages.firstOrNull { isInstalled(context, it) })

    /** Every given package that is installed. */
    fun checkAppsInstalled(context: Context, packages: List<String>): List<String> =
        packages.filter { isInstalled(context, it) }

    /**
     * Registering a null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent, so
     * nothing needs to be unregistered afterwards.
     */
    private fun battery(context: Context): Intent? =
        context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

    fun isCharging(context: Context): Boolean {
        // With no intent, status is null and the result is false; a full battery counts as
        // charging.
        val status = battery(context)?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
    }

    fun getChargingType(context: Context): String =
        when (battery(context)?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
            BatteryManager.BATTERY_PLUGGED_AC -> "ac"
            BatteryManager.BATTERY_PLUGGED_USB -> "usb"
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> "wireless"
            else -> "none"
        }

    fun getCPUName(): String = Build.HARDWARE ?: ""

    /**
     * Returns the battery capacity as a percentage; devices that do not support the property
     * return Integer.MIN_VALUE.
     */
    fun getBatteryLevel(context: Context): Int =
        (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
            .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** The IMEI is readable only by system apps on current Android, so this is usually "". */
    @SuppressLint("HardwareIds", "MissingPermission")
    fun getIMEI(context: Context): String = try {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).imei ?: ""
    } catch (e: Exception) {
        ""
    }
}
