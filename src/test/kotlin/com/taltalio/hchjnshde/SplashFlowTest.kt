/*
 * Runs SplashActivity against different backend stub settings and follows it to the main screen,
 * checking what the splash stores and logs along the way. Each test resets the stub with the
 * answer fields it needs, launches the splash and waits for IndexMainAcvity to start. The branch
 * taken shows in the stored app_process value (1, 2, 0 or empty) and in the log types the stub
 * received. splashLogs counts entries of one type since the last reset.
 */
package com.taltalio.hchjnshde

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.taltalio.hchjnshde.ui.activity.IndexMainAcvity
import com.taltalio.hchjnshde.ui.activity.SplashActivity
import com.taltalio.hchjnshde.ui.dialog.UserAgreementDialog
import com.taltalio.hchjnshde.utils.SpUtils
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashFlowTest {
    private fun splashLogs(type: String) = TestBackend.logTypes().count { it == type }

    @Test
    fun coldStartStoresConfigAndRunsTheAttributedAdFlowIntoMain() {
        val backend = TestBackend.reset()
        // The extra installed package is expected to end up as the only stored whiteList entry.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
        // This flag is set beforehand so the test can check that the cold start clears it.
        SpUtils.putBoolean("is_used_tab1", true)
        launch(SplashActivity::class.java)
        awaitStarted(IndexMainAcvity::class.java)
        assertFalse(SpUtils.getBoolean("is_used_tab1"))
        assertEquals(listOf("com.tencent.mm"), store.getStringList("whiteList"))
        assertEquals(emptyList<String>(), store.getStringList("blackList"))
        assertEquals("1", store.getString("nativeAdSwitch"))
        assertEquals("1", SpUtils.getString("app_process"))
        // Logs may still arrive after main starts, so the test waits for two B0106 entries before
        // checking for two B0104 entries and one B9106 entry with seq "1".
        idleUntil("splash logs") { splashLogs("B0106") == 2 }
        assertEquals(2, splashLogs("B0104"))
        assertTrue(backend.logs.any { it["type"] == "B9106" && it["seq"] == "1" })
    }

    @Test
    fun aFailedAnswerOrAnUnknownAdSwitchGoesToMainOnce() {
        // An answer with status 500 must still lead to main, exactly once during the next 3 s,
        // with app_process left empty. After that, an adSwitch of 2 must also lead to main.
        TestBackend.reset("status" to 500)
        launch(SplashActivity::class.java)
        awaitStarted(IndexMainAcvity::class.java)
        idle(3000)
        assertNull(nextStarted())
        assertEquals("", SpUtils.getString("app_process"))

        TestBackend.reset("adSwitch" to "2")
        launch(SplashActivity::class.java)
        awaitStarted(IndexMainAcvity::class.java, timeoutMs = 5_000)
    }

    @Test
    fun adsOffAsksForTheAgreementOnFirstRunThenGoesToMain() {
        TestBackend.reset("adSwitch" to "0")
        launch(SplashActivity::class.java)
        idleUntil("agreement dialog") { ShadowDialog.getLatestDialog() is UserAgreementDialog }
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog text must include the privacyId from the answer.
        assertEquals("您好(HJ10086)", dialog.findViewById<TextView>(R.id.tv_private_id).text.toString())
        dialog.findViewById<android.view.View>(R.id.btn_agree).performClick()
        assertTrue(SpUtils.getBoolean("is_agreement"))
        // Main must not start within 1.5 s of agreeing; it must start only after that.
        idle(1500)
        assertNull(nextStarted())
        awaitStarted(IndexMainAcvity::class.java)
        assertEquals("0", SpUtils.getString("app_process"))
    }

    @Test
    fun declineClosesTheSplashAndAnEarlierAgreementGoesStraightToMain() {
        TestBackend.reset("adSwitch" to "0")
        val first = launch(SplashActivity::class.java).get()
        idleUntil("agreement dialog") { ShadowDialog.getLatestDialog() is UserAgreementDialog }
        // Declining must finish the splash and start nothing.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_disagree).performClick()
        assertTrue(first.isFinishing)
        assertNull(nextStarted())

        SpUtils.putBoolean("is_agreement", true)
        launch(SplashActivity::class.java)
        awaitStarted(IndexMainAcvity::class.java, timeoutMs = 5_000)
    }

    @Test
    fun aStoredAdSwitchOfOneIsKeptAndThePrivacySwitchFollowsItsRule() {
        // A stored nativeAdSwitch of 1 must win over the answer's 0, and nativePrivacySwitch must
        // stay 0. Once the stored value is emptied, the answer's 0 and its privacy value 1 are
        // stored instead.
        TestBackend.reset("adSwitch" to "0", "privacySwitch" to "1")
        SpUtils.putBoolean("is_agreement", true)
        store.putString("nativeAdSwitch", "1")
        store.putString("nativePrivacySwitch", "0")
        launch(SplashActivity::class.java)
        awaitStarted(IndexMainAcvity::class.java)
        assertEquals("1", store.getString("nativeAdSwitch"))
        assertEquals("0", store.getString("nativePrivacySwitch"))

        store.putString("nativeAdSwitch", "")
        launch(SplashActivity::class.java)
        awaitStarted(IndexMainAcvity::class.java)
        assertEquals("0", store.getString("nativeAdSwitch"))
        assertEquals("1", store.getString("nativePrivacySwitch"))
    }

    @Test
    fun aMonitorUserWhoNeedNotWaitGetsTheAttributedFlowWithOneSplash() {
        // isMonitor 0 with isWait 0 must give app_process 1, a B9106 log and a single B0104.
        TestBackend.reset("isMonitor" to "0", "isWait" to "0")
        launch(SplashActivity::class.java)
        awaitStarted(IndexMainAcvity::class.java)
        assertEquals("1", SpUtils.getString("app_process"))
        assertTrue(TestBackend.logTypes().contains("B9106"))
        assertEquals(1, splashLogs("B0104"))
    }

    @Test
    fun waitingWithAStoredOaidSkipsTheUpdateForTheNonAttributedFlow() {
        // With an oaid already stored, isWait 1 must send no identity update, give app_process 2
        // and send no B9106 log.
        val backend = TestBackend.reset("isMonitor" to "0", "isWait" to "1")
        store.putString("oaid", "stored-oaid")
        launch(SplashActivity::class.java)
        awaitStarted(IndexMainAcvity::class.java)
        assertEquals("2", SpUtils.getString("app_process"))
        assertTrue(backend.identities.isEmpty())
        assertFalse(TestBackend.logTypes().contains("B9106"))
    }

    @Test
    fun waitingUpdatesTheUserAndFollowsTheUpdatesAnswer() {
        // Without a stored oaid, the update must report the device id, and its isMonitor 1 answer
        // gives app_process 1. When the update fails with 500, the result is app_process 2.
        val backend = TestBackend.reset("isMonitor" to "0", "isWait" to "1", "updateIsMonitor" to "1")
        setAndroidId("device-42")
        launch(SplashActivity::class.java)
        awaitStarted(IndexMainAcvity::class.java)
        assertEquals("1", SpUtils.getString("app_process"))
        assertEquals("device-42", backend.identities.single()["oaid"])

        TestBackend.reset("isMonitor" to "0", "isWait" to "1", "updateStatus" to 500)
        store.putString("oaid", "")
        launch(SplashActivity::class.java)
        awaitStarted(IndexMainAcvity::class.java)
        assertEquals("2", SpUtils.getString("app_process"))
    }
}
