/*
 * Checks SafeDialogUtils.showSafeDialog and removeSafeDialog over a launched activity. Passing
 * this app's own package name must produce no dialog. For another package, each call replaces the
 * previous dialog, which then stops showing, and the new dialog shows its text at the top centre
 * of the window. removeSafeDialog must dismiss the dialog that is currently shown.
 */
package com.taltalio.hchjnshde

import android.view.Gravity
import android.widget.TextView
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils.SafeDialogUtils
import com.taltalio.hchjnshde.ui.activity.ReceiverScanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SafeDialogUtilsTest {
    @Test
    fun showsOneMessageAtTheTopOverAnotherPackagesActivityOnly() {
        val activity = launch(ReceiverScanActivity::class.java).get()
        // The third argument equals this app's package here, so no dialog may appear at all.
        SafeDialogUtils.showSafeDialog(activity, "hello", "com.taltalio.hchjnshde")
        assertNull(ShadowDialog.getLatestDialog())

        SafeDialogUtils.showSafeDialog(activity, "first", "com.other.app")
        val first = ShadowDialog.getLatestDialog()
        SafeDialogUtils.showSafeDialog(activity, "second", "com.other.app")
        val second = ShadowDialog.getLatestDialog()
        assertFalse(first.isShowing)
        assertTrue(second.isShowing)
        assertEquals("second", second.findViewById<TextView>(R.id.customText).text.toString())
        assertEquals(Gravity.TOP or Gravity.CENTER_HORIZONTAL, second.window!!.attributes.gravity)

        SafeDialogUtils.removeSafeDialog()
        assertFalse(second.isShowing)
    }
}
