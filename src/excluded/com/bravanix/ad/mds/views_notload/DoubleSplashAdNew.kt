/*
 * Loads two splash ads at once from two ad unit ids and shows whichever one loads first. After the
 * shown ad closes, it shows the other ad if that one loaded. Otherwise it asks the listener to go
 * to the main screen. Load callbacks fill the primaryAd and secondaryAd fields, and both the
 * select in loadDoubleSplashAd and the close handler read them. A separate timeout coroutine
 * reports an error and navigates away unless an ad shows first. The host calls loadDoubleSplashAd
 * and later onDestroy, which cancels all pending coroutines.
 */
package com.bravanix.ad.mds.views_notload

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo
import com.bravanix.ad.mds.KadControler
import com.bravanix.ad.mds.manager.MyWindowUtil
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class DoubleSplashAdNew(
    activity: Activity,
    private val listener: IAdviewNotLoadSplashListener

) {
    private var currentPosition = 0
    /**
     * The activity is held only weakly, so every later step reads it again and stops when it is
     * gone or finishing.
     */
    private val weakActivity = WeakReference(activity)
    private var weakContainer: WeakReference<ViewGroup>? = null
    private val scope = MainScope()
    private var totalTimeoutJob: Job? = null
    /**
     * Both jobs are kept so that a new load or onDestroy can cancel them.
     */
    private var loadJob: Job? = null

    /**
     * A successful main-slot load sets this field; a render failure or the switch in the close
     * handler clears it.
     */
    private var primaryAd: CSJSplashAd? = null
    private var secondaryAd: CSJSplashAd? = null

    // 当前展示的广告标签与广告位id
    private var currentAdTag: String? = null
    private var currentAdUnitId: String? = null
    // 各标签对应的广告位id，切换广告时按标签取用
    private var adUnitIds = mapOf<String, String>()
    private val TAG = "DoubleSplashAd"
    private val MAIN_AD_TAG = "主广告"
    private val BACKUP_AD_TAG = "备用广告"

    // 初始化 Handler（可用于延迟任务）
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    // 状态管理
    private val isTimeoutHandled = AtomicBoolean(false)           //超时
    /**
     * Each flag guards one trigger of firstFillCache, so a non-hot flow can call it up to three
     * times: once on timeout, once on the first load failure and once on the first show.
     */
    private val isLoadFailHandled = AtomicBoolean(false)         //加载失败
    private val isFirstFillCacheExecuted = AtomicBoolean(false)  // 用于确保展示后的 firstFillCache 只调用一次



    fun loadDoubleSplashAd(
        primaryAdUnitId: String,
        secondaryAdUnitId: String,
        container: ViewGroup,
        timeout: Int = 15000, //总超时时间
        position: Int = 0,
        isHot: Boolean = false,
    ) {
        currentPosition = position
        // The close handler and the fallback look up the other slot's unit id here by tag.
        adUnitIds = mapOf(MAIN_AD_TAG to primaryAdUnitId, BACKUP_AD_TAG to secondaryAdUnitId)
        // A second load replaces the first one's timeout and load jobs.
        totalTimeoutJob?.cancel()
        loadJob?.cancel()

        // 清理旧容器广告
        weakContainer?.get()?.removeAllViews()
        weakContainer = WeakReference(container)

        // 总超时兜底
        totalTimeoutJob = scope.launch {
            // With the default 15000, the rest of this block runs 15 s after the load starts,
            // unless onSplashAdShow cancels the job first.
            delay(timeout.toLong())
            if (isTimeoutHandled.compareAndSet(false, true)) {
                if (!isHot) KadControler.firstFillCache()
            }
            // This runs whether or not the flag above was already set; only the cache fill depends
            // on the flag.
            listener.onError("广告加载超时")
            safeGoToMainActivity()
        }
        // If both loads fail, nothing is shown here, and only the timeout job leads to navigation.
        loadJob = scope.launch {
            try {
                // Both slots load at once and select takes whichever finishes first; when that one
                // failed, the other is awaited. The loser's ad stays stored and can be shown after
                // the winner closes.
                val primaryDeferred = async { loadAd(primaryAdUnitId, MAIN_AD_TAG, isHot) }
                // If the main ad loads true first, it is shown while the backup keeps loading in
                // the background and is stored when done. If the main ad fails, the backup is
                // awaited and shown if it succeeds.
                val secondaryDeferred = async { loadAd(secondaryAdUnitId, BACKUP_AD_TAG, isHot) }

                select<Unit> {
                    // 当主广告加载完成
                    primaryDeferred.onAwait { result ->
                        if (result) showAd(primaryAd!!, primaryAdUnitId, MAIN_AD_TAG, isHot)
                        else if (secondaryDeferred.await()) showAd(secondaryAd!!, secondaryAdUnitId, BACKUP_AD_TAG, isHot)
                    }

                    // 当备用广告加载完成
                    secondaryDeferred.onAwait { result ->
                        if (result && primaryAd == null) {
                            // A backup that finishes first is shown only while primaryAd is null.
                            // If primaryAd still holds an ad, this branch shows nothing.
                            showAd(secondaryAd!!, secondaryAdUnitId, BACKUP_AD_TAG, isHot)
                        } else if (!result && primaryDeferred.await()) {
                            showAd(primaryAd!!, primaryAdUnitId, MAIN_AD_TAG, isHot)
                        }
                    }
                }
            } catch (e: Exception) {
                // Cancelling loadJob during an await throws CancellationException, which is an
                // Exception, so a second load or onDestroy also reaches this path.
                Log.e(TAG, "广告加载异常: ${e.message}")
                safeGoToMainActivity()
            }
        }
    }

    /**
     * 加载指定广告位
     */
    private suspend fun loadAd(adUnitId: String, tag: String, isHot: Boolean): Boolean {
        Log.e(TAG,"开始加载广告")
        // The activity state is checked on the IO dispatcher, and the code then switches to Main
        // for the SDK calls.
        val activity = withContext(Dispatchers.IO) {
            weakActivity.get()?.takeIf { !it.isFinishing && !it.isDestroyed }
        }
        if (activity == null) return false

        return withContext(Dispatchers.Main) {
            // This deferred turns the load callbacks into a suspend result. It completes true only
            // for a non-null loaded ad, and the render callbacks never complete it.
            val deferred = CompletableDeferred<Boolean>()
            listener.onTrigger(adUnitId)

            // The requested image size is the full screen size.
            val(width, height) = MyWindowUtil.getScreenSize(activity)
            val adSlot = AdSlot.Builder()
                .setCodeId(adUnitId)
                .setImageAcceptedSize(width, height)
                .setMediationAdSlot(
                    MediationAdSlot.Builder().build(),
                )
                .build()

            TTAdSdk.getAdManager().createAdNative(activity).loadSplashAd(adSlot, object : TTAdNative.CSJSplashAdListener {
                override fun onSplashLoadSuccess(csjSplashAd: CSJSplashAd?) {
                    Log.e(TAG, "加载广告onSplashLoadSuccess")
                    if (csjSplashAd == null) {
                        deferred.complete(false)
                        return
                    }

                    when (tag) {
                        MAIN_AD_TAG -> {
                            // Any ad already held in this slot, for example from an earlier
                            // loadDoubleSplashAd call, is destroyed before it is replaced.
                            primaryAd?.mediationManager?.destroy()
                            primaryAd = csjSplashAd
                        }
                        BACKUP_AD_TAG -> {
                            secondaryAd?.mediationManager?.destroy()
                            secondaryAd = csjSplashAd
                        }
                    }
                    deferred.complete(true)
                }

                override fun onSplashLoadFail(csjAdError: CSJAdError) {
                    Log.w(TAG, "$tag 加载失败: ${csjAdError.code} - ${csjAdError.msg}")
                    // Every failure reaches onError, but only the first failure across both slots
                    // triggers the cache fill.
                    listener.onError(csjAdError.msg + " (code=${csjAdError.code})")
                    if (isLoadFailHandled.compareAndSet(false, true)) {
                        if (!isHot) {
                            KadControler.firstFillCache()
                        }
                    }
                    deferred.complete(false)
                }

                override fun onSplashRenderSuccess(csjSplashAd: CSJSplashAd) {
                    // onSuccess comes after rendering, separately from the load success that
                    // drives the select.
                    listener.onSuccess(csjSplashAd,adUnitId)
                }

                override fun onSplashRenderFail(csjSplashAd: CSJSplashAd, csjAdError: CSJAdError) {
                    Log.w(TAG, "$tag 渲染失败: ${csjAdError.code} - ${csjAdError.msg}")
                    listener.onError(csjAdError.msg + " (code=${csjAdError.code})")
                    // The deferred already completed at load time, so clearing the slot here does
                    // not change the select. It only keeps the close handler and the fallback from
                    // picking this ad.
                    when (tag) {
                        MAIN_AD_TAG -> primaryAd = null
                        BACKUP_AD_TAG -> secondaryAd = null
                    }
                }
            }, 3750)

            // This suspends until a load callback completes the deferred, or until the coroutine
            // is cancelled.
            deferred.await()
        }
    }


    private fun showAd(ad: CSJSplashAd, adUnitId: String, tag: String, isHot: Boolean) {
        val activity = weakActivity.get() ?: return
        // When the activity or the container is gone, the method returns quietly, and only the
        // timeout can navigate afterwards.
        val container = weakContainer?.get() ?: return

        if (activity.isFinishing) return

        this.currentAdUnitId = adUnitId
        // tryShowBackupAdOrFinish reads this tag to decide whether a backup is still possible.
        this.currentAdTag = tag

        ad.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
            override fun onSplashAdShow(ad: CSJSplashAd) {
                // Once an ad is visible, the total timeout can no longer navigate away during
                // display.
                totalTimeoutJob?.cancel()
                listener.onAdShow(ad, adUnitId)
                if (isFirstFillCacheExecuted.compareAndSet(false, true)) {
                    if (!isHot) {
                        KadControler.firstFillCache()
                    }
                }
            }

            override fun onSplashAdClick(ad: CSJSplashAd) {
                listener.onAdClick(ad, adUnitId)
            }

            override fun onSplashAdClose(ad: CSJSplashAd, closeType: Int) {
                listener.onAdClose(ad, adUnitId)
                ad.mediationManager?.destroy()

                // The switch runs 300 ms later, so the activity is read and checked again inside
                // the runnable.
                handler.postDelayed({
                    val activity = weakActivity.get()
                    if (activity == null || activity.isFinishing) return@postDelayed

                    // 切换广告
                    val nextAd = when (tag) {
                        // apply clears the closed slot's field and returns the other stored ad.
                        // For example, when the main ad closes and secondaryAd is set, primaryAd
                        // becomes null and the backup is shown. When the backup closes, primaryAd
                        // is null, so goMain follows. This gives at most two ads per load.
                        MAIN_AD_TAG -> secondaryAd?.apply { primaryAd = null }
                        BACKUP_AD_TAG -> primaryAd?.apply { secondaryAd = null }
                        else -> null
                    }

                    if (nextAd != null) {
                        val nextTag = if (tag == MAIN_AD_TAG) BACKUP_AD_TAG else MAIN_AD_TAG
                        // An empty unit id is passed if the tag has no entry in the map.
                        showAd(nextAd, adUnitIds[nextTag] ?: "", nextTag, isHot)
                    } else {
                        safeGoToMainActivity()
                    }
                }, 300L)
            }

        })

        // The view is attached on the UI thread. A null splashView falls through to the fallback.
        activity.runOnUiThread {
            container.removeAllViews()
            val view = ad.splashView
            if (view != null) container.addView(view)
            else tryShowBackupAdOrFinish(isHot)
        }
    }



    /**
     * 当前广告无法展示时，尝试展示备用广告，否则跳转主界面
     */
    private fun tryShowBackupAdOrFinish(isHot: Boolean) {
        val activity = weakActivity.get() ?: return
        if (activity.isFinishing) {
            safeGoToMainActivity()
            return
        }

        // 主广告无法展示但备用广告可用
        if (currentAdTag == MAIN_AD_TAG) {
            // currentAdTag was set by showAd before the UI block ran, so it names the ad whose
            // view was null. Only a main ad falls back to the backup. A backup with no view goes
            // straight to main, so the fallback cannot loop.
            secondaryAd?.let {
                showAd(it, adUnitIds[BACKUP_AD_TAG] ?: "", BACKUP_AD_TAG, isHot)
                return
            }
        }

        safeGoToMainActivity()
    }

    /**
     * 安全跳转主界面
     */
    private fun safeGoToMainActivity() {
        val activity = weakActivity.get() ?: return
        // Nothing happens when the activity is finishing or gone.
        if (!activity.isFinishing) {
            listener.goMain()
        }
    }

    /**
     * Both stored ads are destroyed and the container is cleared before the jobs and the scope are
     * cancelled. After scope.cancel, coroutines launched by a later loadDoubleSplashAd are
     * cancelled before they run. A pending postDelayed switch is not removed here; it relies on
     * its own activity check.
     */
    fun onDestroy() {
        synchronized(this) {
            primaryAd?.mediationManager?.destroy()
            secondaryAd?.mediationManager?.destroy()
            weakContainer?.get()?.removeAllViews()
        }
        loadJob?.cancel()
        totalTimeoutJob?.cancel()
        scope.cancel()
    }


    // 默认的聚合开屏兜底请求信息
    private fun createDefaultRequestInfo(): MediationSplashRequestInfo {
        return object : MediationSplashRequestInfo(
            "pangle",
            "YOUR_SLOT_ID",
            "YOUR_APP_ID",
            ""
        ) {}
    }

}
