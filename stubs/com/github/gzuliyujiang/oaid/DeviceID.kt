/* Stand-in for the OAID library (not served by any registry here): the identifier is the device's
 * ANDROID_ID, answered on a worker thread; a device without one gets an error. */
package com.github.gzuliyujiang.oaid

import android.content.Context
import android.provider.Settings

object DeviceID {
    @JvmStatic
    fun getOAID(context: Context, getter: IGetter) {
        Thread {
            val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            if (id.isNullOrEmpty()) getter.onOAIDGetError(IllegalStateException("no device identifier"))
            else getter.onOAIDGetComplete(id)
        }.start()
    }
}

object DeviceIdentifier {
    /** The real library hooks the application here; the stand-in needs nothing. */
    @JvmStatic
    fun register(application: android.app.Application) {
    }
}
