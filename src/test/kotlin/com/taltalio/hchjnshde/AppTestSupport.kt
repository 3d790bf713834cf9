package com.taltalio.hchjnshde

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import backend.BackendStub
import com.bravanix.ad.mds.IAdType
import com.bravanix.ad.mds.IAdView
import com.bravanix.ad.mds.IAdViewListener
import com.bravanix.ad.mds.cache.CacheHelper
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils.BaseModuleSpUtils
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** The backend stand-in, started once for the test run; reset() restores its settings file's values. */
object TestBackend {
    val stub: BackendStub = BackendStub(dataDir = File("target/backend-test")).start()
        .also { System.setProperty("api.base.url", it.url) }
    private val defaults = HashMap(stub.settings)

    fun reset(vararg settings: Pair<String, Any?>): BackendStub {
        stub.settings.clear()
        stub.settings.putAll(defaults)
        stub.settings.putAll(settings)
        stub.identities.clear()
        stub.logs.clear()
        return stub
    }

    fun logTypes() = stub.logs.map { it["type"] }
}

val app: Application get() = RuntimeEnvironment.getApplication()
val store get() = BaseModuleSpUtils.getInstance()

/** Runs the main looper (its clock moves by ms) while real time passes for other threads. */
fun idle(ms: Long = 100) {
    var left = ms
    while (left > 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 50)))
        Thread.sleep(5)
        left -= 50
    }
}

fun idleUntil(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        idle(50)
    }
}

fun <T : Activity> launch(clazz: Class<T>, intent: Intent? = null): ActivityController<T> =
    TestBackend.stub.let { Robolectric.buildActivity(clazz, intent).setup().also { idle() } }

fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

fun setAndroidId(id: String?) = Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, id)

fun clearAdCache() {
    while (CacheHelper.popAd(IAdType.interstitial) != null || CacheHelper.popAd(IAdType.reward_video) != null) Unit
}

/** Records the names of the callbacks it gets, in order. */
class RecordingListener : IAdViewListener {
    val events = ArrayList<String>()
    override fun onLoad(adView: IAdView) { events += "load" }
    override fun onNoAd() { events += "noAd" }
    override fun onError(msg: String) { events += "error" }
    override fun onSuccess(adView: IAdView) { events += "complete" }
    override fun onAdShow(adView: IAdView) { events += "show" }
    override fun onAdClick(adView: IAdView) { events += "click" }
    override fun onSkipped() { events += "skip" }
    override fun onLoadError(adView: IAdView) { events += "loadError" }
    override fun onTrigger(adView: IAdView) { events += "trigger" }
    override fun onTimeOut() { events += "timeout" }
    override fun onAdClose(adView: IAdView) { events += "close" }
}

/** Waits for the app to start an activity of this class; starts of other classes are passed over. */
fun awaitStarted(clazz: Class<*>, timeoutMs: Long = 20_000): Intent {
    var found: Intent? = null
    idleUntil("start of ${clazz.simpleName}", timeoutMs) {
        found = generateSequence { nextStarted() }.firstOrNull { it.component?.className == clazz.name }
        found != null
    }
    return found!!
}

/** Starts the ad SDK for a non-monitor user and fills the ad cache, as a cold start does. */
fun primeAds(activity: Activity) {
    store.putString("isMonitor", "1")
    com.bravanix.ad.mds.GMAds.init(activity, com.bravanix.ad.mds.ben.Cfs("5687899"))
    idle()
    com.bravanix.ad.mds.KadControler.firstFillCache()
    idle(300)
}

fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()
