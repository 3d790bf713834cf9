/*
 * Drives the home activity and the screens it opens, checking which activity each button starts,
 * which dialogs appear in which order and how many ads the SDK reports as shown. Before each test
 * the stub is reset, cached ads are drained and a RecordingListener is set as the SDK's global
 * load listener, so shows() counts show events over the whole test. Tests that need ads call
 * primeAds after launch to start the SDK and fill the cache; tests that need a miss drain the
 * cache again. The app_process value written before launch selects the first-run branch.
 */
package com.taltalio.hchjnshde

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.bravanix.ad.mds.GMAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.taltalio.hchjnshde.ui.activity.AppSendListActivity
import com.taltalio.hchjnshde.ui.activity.DownLoadActivity
import com.taltalio.hchjnshde.ui.activity.IndexMainAcvity
import com.taltalio.hchjnshde.ui.activity.ReceiverScanActivity
import com.taltalio.hchjnshde.ui.activity.ReciverGetPermissonActivity
import com.taltalio.hchjnshde.ui.dialog.FunctionGuideDialog
import com.taltalio.hchjnshde.ui.dialog.UserAgreementDialog
import com.taltalio.hchjnshde.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeScreensTest {
    /**
     * JUnit builds a new test instance for each test method, so the list of recorded events always
     * starts empty.
     */
    private val global = RecordingListener()

    @Before
    fun setUp() {
        TestBackend.reset()
        clearAdCache()
        GMAds.setupLoadListener(global)
    }

    private fun shows() = global.events.count { it == "show" }

    @Test
    fun tabsSwitchPagesAndAskForAnInterstitialUntilItsCloseMarksTheTab() {
        val main = launch(IndexMainAcvity::class.java).get()
        primeAds(main)
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // Selecting the second tab must move the pager to page 1 and store ocode 73; the test then
        // waits for is_used_tab2 to turn true rather than for a show event.
        nav.selectedItemId = R.id.navigation_network
        assertEquals(1, main.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        assertEquals(73, store.getInt("ocode"))
        idleUntil("tab 2 marked") { SpUtils.getBoolean("is_used_tab2") }
        nav.selectedItemId = R.id.navigation_wode
        assertEquals(2, main.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        idleUntil("tab 3 marked") { SpUtils.getBoolean("is_used_tab3") }
        // Going back to a tab that is already marked must not ask for another ad. The 2 s idle
        // leaves room for a late show, and the count must stay at two, one for each first visit.
        nav.selectedItemId = R.id.navigation_network
        idle(2000)
        assertEquals(2, shows())
    }

    @Test
    fun firstEntryOfAnAttributedUserLeadsFromTheGuideThroughTheAdsToTheAgreementAndTheFeed() {
        // app_process 1 takes the branch with the guide dialog, at least two ad shows, and then
        // the agreement dialog.
        SpUtils.putString("app_process", "1")
        val main = launch(IndexMainAcvity::class.java).get()
        primeAds(main)
        idleUntil("guide dialog") { ShadowDialog.getLatestDialog() is FunctionGuideDialog }
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_guide).performClick()
        idleUntil("agreement dialog") { ShadowDialog.getLatestDialog() is UserAgreementDialog }
        assertTrue(shows() >= 2)
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_agree).performClick()
        assertTrue(SpUtils.getBoolean("is_agreement"))
        idleUntil("feed ad") { main.findViewById<FrameLayout>(R.id.frame_content_index).childCount == 1 }
    }

    @Test
    fun firstEntryOfANonAttributedUserAsksForTheAgreementThenShowsTheFeed() {
        SpUtils.putString("app_process", "2")
        val main = launch(IndexMainAcvity::class.java).get()
        idleUntil("agreement dialog") { ShadowDialog.getLatestDialog() is UserAgreementDialog }
        // No feed ad may be added to the frame before the user agrees.
        assertEquals(0, main.findViewById<FrameLayout>(R.id.frame_content_index).childCount)
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_agree).performClick()
        idleUntil("feed ad") { main.findViewById<FrameLayout>(R.id.frame_content_index).childCount == 1 }

        // A second launch with the agreement already stored must show the feed without any dialog
        // step.
        val again = launch(IndexMainAcvity::class.java).get()
        idleUntil("feed ad once agreed") { again.findViewById<FrameLayout>(R.id.frame_content_index).childCount == 1 }
    }

    @Test
    fun closingTheGuideWhenAgreedBeforeShowsTheFeedEvenWithoutAnInterstitial() {
        SpUtils.putString("app_process", "1")
        SpUtils.putBoolean("is_agreement", true)
        val main = launch(IndexMainAcvity::class.java).get()
        primeAds(main)
        idleUntil("guide dialog") { ShadowDialog.getLatestDialog() is FunctionGuideDialog }
        // The cache is drained after the guide appears, so no interstitial is available when close
        // is tapped; the feed must then appear from the stored agreement alone.
        clearAdCache()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.img_close).performClick()
        idleUntil("feed ad") { main.findViewById<FrameLayout>(R.id.frame_content_index).childCount == 1 }
    }

    @Test
    fun sendOpensTheSendListAfterARewardVideoUnlessTheProcessIsZero() {
        // With app_process 0, the send button opens the list within the short 1 s timeout and no
        // ad is shown.
        SpUtils.putString("app_process", "0")
        launch(IndexMainAcvity::class.java).get().click(R.id.rv_send)
        awaitStarted(AppSendListActivity::class.java, timeoutMs = 1_000)
        assertEquals(0, shows())

        // An empty app_process takes the ad route. Exactly one show comes before the list opens,
        // and is_used_send is then read through the timed-flag helper.
        SpUtils.putString("app_process", "")
        val main = launch(IndexMainAcvity::class.java).get()
        primeAds(main)
        main.click(R.id.rv_send)
        awaitStarted(AppSendListActivity::class.java)
        assertEquals(1, shows())
        assertTrue(SpUtils.getBooleanWithTimeoutCheck("is_used_send"))
    }

    @Test
    fun receiveOpensScanningWhenThePermissionsAreHeldElseAsksForThem() {
        SpUtils.putString("app_process", "0")
        launch(IndexMainAcvity::class.java).get().click(R.id.rv_recevied)
        awaitStarted(ReciverGetPermissonActivity::class.java, timeoutMs = 1_000)

        // Once the app holds the whole receive permission set, the same button goes straight to
        // scanning.
        shadowOf(app).grantPermissions(*ReciverGetPermissonActivity.RECEIVE_PERMISSIONS)
        launch(IndexMainAcvity::class.java).get().click(R.id.rv_recevied)
        awaitStarted(ReceiverScanActivity::class.java, timeoutMs = 1_000)
    }

    @Test
    fun aReceiveVideoThatFailsAfterTheHomePageIsGoneStartsNothing() {
        SpUtils.putString("app_process", "")
        SpUtils.putBooleanWithTimeout("is_used_recived", true)
        val controller = launch(IndexMainAcvity::class.java)
        primeAds(controller.get())
        // The cache is drained and earlier events are cleared so that the click meets a miss. The
        // activity is then destroyed at once, and after a trigger event reaches the global
        // listener no activity start may be queued.
        clearAdCache()
        global.events.clear()
        controller.get().click(R.id.rv_recevied)
        controller.pause().stop().destroy()
        idleUntil("the refill after the miss") { global.events.contains("trigger") }
        assertNull(nextStarted())
    }

    @Test
    fun thePermissionScreenAsksThenGoesOnToScanning() {
        val screen = launch(ReciverGetPermissonActivity::class.java).get()
        screen.click(R.id.btn_get_permission)
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(ReciverGetPermissonActivity.RECEIVE_PERMISSIONS.toList(), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // The grant has to be delivered to onRequestPermissionsResult by hand; IntArray fills with
        // 0, which is PERMISSION_GRANTED for every requested permission.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        awaitStarted(ReceiverScanActivity::class.java, timeoutMs = 1_000)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theDownloadPageShowsTheChannelsQrCodeAndAFeedAd() {
        // The page must show its title, get a QR drawable, add exactly one feed-ad child and store
        // ocode 18; the back button must finish it.
        val page = launch(DownLoadActivity::class.java).get()
        assertEquals("下载应用", page.findViewById<TextView>(R.id.tv_title).text.toString())
        idleUntil("QR image") { page.findViewById<ImageView>(R.id.img_qr_code).drawable != null }
        idleUntil("feed ad") { page.findViewById<FrameLayout>(R.id.frame_content).childCount == 1 }
        assertEquals(18, store.getInt("ocode"))
        page.click(R.id.back)
        assertTrue(page.isFinishing)
    }
}
