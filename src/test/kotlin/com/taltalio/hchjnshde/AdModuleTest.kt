/*
 * Robolectric tests of the ad module as the app wires it. They cover GMAds initialisation picking
 * unit-id lists from the stored isMonitor value, interstitial and video loading through AdManager
 * and the cache, MutSplashAd sequencing and timeouts, the local config read from assets, and the
 * hot splash shown on return from the background. Each test starts from an emptied cache, a reset
 * backend and no global ad listener, and most drive time forward with idle or idleUntil before
 * asserting. Failures and SplashEvents turn callbacks into counts and ordered words, so sequences
 * can be compared as lists.
 */
package com.taltalio.hchjnshde

import android.content.ContextWrapper
import android.content.res.AssetManager
import android.widget.FrameLayout
import androidx.lifecycle.LiveData
import com.bravanix.ad.mds.GMAds
import com.bravanix.ad.mds.IAdType
import com.bravanix.ad.mds.IAdView
import com.bravanix.ad.mds.KadControler
import com.bravanix.ad.mds.ben.Cfs
import com.bravanix.ad.mds.cache.CacheHelper
import com.bravanix.ad.mds.manager.AdManager
import com.bravanix.ad.mds.views_load.NewGromoreOnInterstitialAd
import com.bravanix.ad.mds.views_notload.IAdviewNotLoadSplashListener
import com.bravanix.ad.mds.views_notload.MutSplashAd
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.taltalio.hchjnshde.ui.activity.HotSplashActivity
import com.taltalio.hchjnshde.ui.activity.IndexMainAcvity
import com.taltalio.hchjnshde.ui.activity.ReceiverScanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdModuleTest {
    /**
     * Lazy, so the host screen is launched only in tests that use it, after emptyCache has run.
     */
    private val activity by lazy { launch(ReceiverScanActivity::class.java).get() }

    /**
     * Counts load failures; the ad passed in is not looked at.
     */
    private class Failures : AdManager.AdLoadListener {
        var count = 0
        override fun onAdLoadFailed(ad: IAdView?) { count++ }
    }

    /**
     * Records each splash callback as a short word in call order, so a test can assert the exact
     * sequence.
     */
    private class SplashEvents : IAdviewNotLoadSplashListener {
        val events = ArrayList<String>()
        override fun onTrigger(adUnitId: String) { events += "trigger" }
        override fun onSuccess(ad: CSJSplashAd, adUnitId: String) { events += "loaded" }
        override fun onAdShow(ad: CSJSplashAd, adUnitId: String) { events += "show" }
        override fun onAdClick(ad: CSJSplashAd, adUnitId: String) { events += "click" }
        override fun onAdClose(ad: CSJSplashAd, adUnitId: String) { events += "close" }
        override fun onError(msg: String) { events += "error" }
        override fun onSkipped() { events += "skip" }
        override fun goMain() { events += "main" }
    }

    /**
     * seen separates a delivered null from no delivery yet, so a test can assert a null answer
     * rather than time out.
     */
    private fun <T> valueOf(data: LiveData<T>): T? {
        var seen = false
        var value: T? = null
        data.observeForever { seen = true; value = it }
        idleUntil("the ad's answer") { seen }
        return value
    }

    /**
     * The value is stored before GMAds.init; the first test shows init choosing different id lists
     * for "0" and "1".
     */
    private fun initAds(isMonitor: String) {
        store.putString("isMonitor", isMonitor)
        GMAds.init(activity, Cfs("5687899"))
        idle()
    }

    @Before
    fun emptyCache() {
        TestBackend.reset()
        clearAdCache()
        GMAds.iAdViewListener = null
    }

    @Test
    fun initReadsTheUsersIdsAndACacheMissPostsNullThenRefills() {
        // With "0" there is one interstitial id; re-initialising with "1" replaces it with two
        // interstitial ids and two video ids.
        initAds("0")
        assertEquals(listOf("103455602"), KadControler.cpShowIds)
        initAds("1")
        assertEquals(listOf("103455613", "103455614"), KadControler.cpShowIds)
        assertEquals(listOf("103455611", "103455612"), KadControler.videoShowIds)

        // The first load misses the empty cache and answers null; after 300 ms the refill has
        // landed and the next load returns the first id.
        assertNull(valueOf(GMAds.loadAd(activity, IAdType.interstitial)))
        idle(300)
        val ad = valueOf(GMAds.loadAd(activity, IAdType.interstitial))!!
        assertEquals("103455613", ad.getAdShowId())
        val events = RecordingListener()
        ad.setOnShowingListener(events)
        ad.show(activity)
        idle()
        // A shown interstitial reports show, complete and close in that order.
        assertEquals(listOf("show", "complete", "close"), events.events)
    }

    @Test
    fun monitorUsersGetNoInterstitialUnlessUncheckedAndVideosOnlyOnTheMainScreen() {
        // Under "0", loadChapin refuses by default but shows when checkMonitor is false, and
        // loadVideo fails outside IndexMainAcvity but plays there.
        initAds("0")
        KadControler.firstFillCache()
        idle(300)
        val failures = Failures()
        AdManager.loadChapin(activity, 16, RecordingListener(), failures)
        // The failure is counted at once, before any idle.
        assertEquals(1, failures.count)
        val shown = RecordingListener()
        AdManager.loadChapin(activity, 16, shown, failures, checkMonitor = false)
        idleUntil("interstitial") { shown.events.contains("close") }

        AdManager.loadVideo(activity, 16, RecordingListener(), failures)
        assertEquals(2, failures.count)
        val main = launch(IndexMainAcvity::class.java).get()
        val video = RecordingListener()
        // Passing the launched IndexMainAcvity instead of the scan screen is what lets the video
        // play; the failure count stays at 2.
        AdManager.loadVideo(main, 16, video, failures)
        idleUntil("video") { video.events == listOf("show", "complete", "close") }
        assertEquals(2, failures.count)
    }

    @Test
    fun loadTwoChapinShowsACachedInterstitial() {
        initAds("1")
        KadControler.firstFillCache()
        idle(300)
        val shown = RecordingListener()
        // With a filled cache under "1", loadTwoChapin shows an interstitial through to close.
        AdManager.loadTwoChapin(activity, shown, Failures())
        idleUntil("interstitial") { shown.events.contains("close") }
    }

    @Test
    fun anInterstitialCachesWhenReadyAndRetriesOnceOnError() {
        // A real id fires trigger then load on the global listener and lands in the cache.
        initAds("1")
        val global = RecordingListener().also { GMAds.setupLoadListener(it) }
        NewGromoreOnInterstitialAd(activity, "103455613").loadAd()
        idle()
        assertEquals(listOf("trigger", "load"), global.events)
        assertNotNull(CacheHelper.popAd(IAdType.interstitial))

        global.events.clear()
        NewGromoreOnInterstitialAd(activity, " ").loadAd()
        idle(500)
        // A blank id triggers twice, one retry, then reports loadError, with nothing cached.
        assertEquals(listOf("trigger", "trigger", "loadError"), global.events)
        assertNull(CacheHelper.popAd(IAdType.interstitial))
    }

    @Test
    fun mutSplashAdShowsEachSplashInTurnFillsTheCacheOnceAndGoesToMainOnce() {
        initAds("1")
        val events = SplashEvents()
        // The last argument 2 gives two splashes: each one goes loaded, show, close, and main
        // fires once at the end.
        MutSplashAd(activity, events).load("103445555", 0, FrameLayout(activity).also { activity.setContentView(it) }, 15000L, false, 2)
        idle(10_000)
        assertEquals(listOf("loaded", "show", "close", "loaded", "show", "close", "main"), events.events)
        var cached = 0
        // Pops until the cache is empty to count every cached interstitial; the count must equal
        // the number of cpShowIds.
        while (CacheHelper.popAd(IAdType.interstitial) != null) cached++
        assertEquals(KadControler.cpShowIds.size, cached)
    }

    @Test
    fun aSplashThatDoesNotAnswerTimesOutAndTheSequenceMovesOn() {
        val events = SplashEvents()
        // With answers delayed by 60 s, nothing is reported at 5.2 s, main fires once by 10.7 s,
        // and nothing more follows in the next 5 s.
        TTAdNative.responseDelayMs = 60_000
        try {
            MutSplashAd(activity, events).load("103445555", 0, FrameLayout(activity), 15000L, true, 2)
            idle(5_200)
            assertEquals(emptyList<String>(), events.events)
            idle(5_500)
            assertEquals(listOf("main"), events.events)
            idle(5_000)
            assertEquals(listOf("main"), events.events)
        } finally {
            // Reset in finally so later tests get immediate answers even if an assertion fails.
            TTAdNative.responseDelayMs = 0
        }
    }

    @Test
    fun aFirstSplashThatFailsToRenderStillFillsTheCache() {
        initAds("1")
        // The only splash fails to render, yet the sequence still ends in main and an interstitial
        // is still cached.
        TTAdNative.splashRenderFails = true
        try {
            val events = SplashEvents()
            MutSplashAd(activity, events).load("103445555", 0, FrameLayout(activity), 15000L, false, 1)
            idle(300)
            assertEquals(listOf("loaded", "error", "main"), events.events)
            assertNotNull(CacheHelper.popAd(IAdType.interstitial))
        } finally {
            TTAdNative.splashRenderFails = false
        }
    }

    @Test
    fun aBlankSplashIdReportsAnError() {
        val events = SplashEvents()
        // An empty id reports error then main, with no loaded event.
        MutSplashAd(activity, events).load("", 0, FrameLayout(activity), 15000L, true, 1)
        idle()
        assertEquals(listOf("error", "main"), events.events)
    }

    @Test
    fun theLocalAdConfigIsTheAssetsJsonOrNull() {
        // The assets JSON is parsed and its site_id read; a context whose getAssets throws makes
        // readLocalGromoreJson return null instead of throwing.
        assertEquals("5687899", GMAds.readLocalGromoreJson(app)!!.getString("site_id"))
        val noAssets = object : ContextWrapper(app) {
            override fun getAssets(): AssetManager = throw IllegalStateException("no assets")
        }
        assertNull(GMAds.readLocalGromoreJson(noAssets))
    }

    @Test
    fun returningFromTheBackgroundShowsTheHotSplashWhichEndsWithAnInterstitial() {
        val controller = launch(ReceiverScanActivity::class.java)
        // Nothing is started on first launch, so the later start comes from the return from the
        // background.
        assertNull(nextStarted())
        controller.pause().stop()
        controller.start()
        // Stopping and restarting the screen must start HotSplashActivity within 2 s.
        awaitStarted(HotSplashActivity::class.java, timeoutMs = 2_000)

        initAds("1")
        KadControler.firstFillCache()
        idle(300)
        val global = RecordingListener().also { GMAds.setupLoadListener(it) }
        val hot = launch(HotSplashActivity::class.java).get()
        idleUntil("hot splash to finish") { hot.isFinishing }
        // Finishing the hot splash must have logged both event types to the backend, and an
        // interstitial must then close on the global listener.
        assertTrue(TestBackend.logTypes().containsAll(listOf("B0102", "B0106")))
        idleUntil("interstitial") { global.events.contains("close") }
    }
}
