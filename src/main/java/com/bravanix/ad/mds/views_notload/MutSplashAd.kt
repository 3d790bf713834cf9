/*
 * Runs a chain of up to requestCount splash ad requests through the TTAdSdk CSJ splash API, one at
 * a time, and shows a rendered ad in the given container. load resets the state and calls
 * startNextSplash. Each request stores a timestamp ID in currentRequestId, so callbacks and
 * timeouts from older requests are ignored. Close, failure or a 5 s timeout goes to
 * handleNextStep, which destroys the current ad and either schedules the next request or calls
 * triggerGoMain. triggerGoMain notifies listener.goMain once and tears down. On a cold start the
 * first request's outcome calls KadControler.firstFillCache at most once.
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
import com.bravanix.ad.mds.KadControler
import com.bravanix.ad.mds.utils.UIUtils

import java.util.concurrent.atomic.AtomicInteger

class MutSplashAd(
    private val activity: Activity,
    private val listener: IAdviewNotLoadSplashListener
) {
    private val TAG = "MutSplashAd"
    private lateinit var mAdUnitId: String
    private var mContainer: ViewGroup? = null
    private var mLoadTime: Long = 0
    private var mIsHot = false
    private var mPosition = 0
    private var mSplashAd: CSJSplashAd? = null

    /**
     * Upper bound for the 1-based request index; with a requestCount of 0 or less, the first
     * startNextSplash sees 1 > 0 and goes straight to goMain.
     */
    private var totalRequestCount = 1
    /**
     * Counts requests started in this load; it is reset to 0 and incremented before each request,
     * so the first request is index 1.
     */
    private var currentRequestIndex = AtomicInteger(0)
    /**
     * Once true, startNextSplash and handleNextStep do nothing; triggerGoMain and onDestroy set
     * it.
     */
    private var isGoMainCalled = false
    private var hasFirstRenderCompleted = false
    private var hasCalledFillCache = false

    private val mainHandler = Handler(Looper.getMainLooper())
    private var timeoutRunnable: Runnable? = null
    /**
     * ID of the latest request; every callback and timeout compares its captured reqId against
     * this to drop stale results.
     */
    private var currentRequestId: Long = 0

    /**
     * Must run before anything else, since mAdUnitId is lateinit; resetting the counters and flags
     * lets one instance be loaded again.
     */
    fun load(adUnitId: String, position: Int, container: ViewGroup, time: Long, isHot: Boolean, requestCount: Int) {
        this.mAdUnitId = adUnitId
        this.mContainer = container
        this.mLoadTime = time
        this.mIsHot = isHot
        this.totalRequestCount = requestCount

        this.currentRequestIndex.set(0)
        this.hasCalledFillCache = false
        this.hasFirstRenderCompleted = false
        this.isGoMainCalled = false
        this.mPosition = position

        startNextSplash()
    }

    private fun startNextSplash() {
        if (activity.isFinishing || activity.isDestroyed || isGoMainCalled) return

        // With requestCount 3 the indices go 1, 2, 3; a fourth call gets 4 > 3 and ends the chain.
        val currentIdx = currentRequestIndex.incrementAndGet()
        if (currentIdx > totalRequestCount) {
            triggerGoMain("所有 $totalRequestCount 次任务已完成")
            return
        }

        // Later requests always pass through the 500 ms delay in handleNextStep, which keeps
        // consecutive millisecond IDs apart.
        val reqId = System.currentTimeMillis()
        this.currentRequestId = reqId

        Log.d(TAG, ">>> 开始第 $currentIdx / $totalRequestCount 次开屏请求 (ReqID: $reqId)")
        
        // Cancels any leftover timeout from the previous request before arming a new one.
        cleanupTimeout()
        // Acts only if no newer request has started; it fires 5000 ms after posting, separately
        // from the mLoadTime timeout passed to the SDK.
        timeoutRunnable = Runnable {
            if (currentRequestId == reqId) {
                Log.e(TAG, "第 $currentIdx 次请求超时，强制切换下一个")
                // 请求超时也视为已触发请求，调用 firstFillCache
                if (currentIdx == 1 && !hasFirstRenderCompleted && !mIsHot) {
                    callFillCacheOnce()
                }
                handleNextStep("请求超时", currentIdx)
            }
        }
        mainHandler.postDelayed(timeoutRunnable!!, 5000L)

        val adNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        adNative.loadSplashAd(buildAdSlot(), object : TTAdNative.CSJSplashAdListener {
            override fun onSplashLoadSuccess(ad: CSJSplashAd?) {
                // Load success only forwards the ad; the timeout stays armed until a render result
                // or a failure arrives.
                if (currentRequestId != reqId) return
                ad?.let {
                    listener.onSuccess(it, mAdUnitId)
                }
            }

            override fun onSplashLoadFail(error: CSJAdError) {
                if (currentRequestId != reqId) return
                cleanupTimeout()
                Log.e(TAG, "第 $currentIdx 次加载失败: ${error.msg}")
                listener.onError(error.msg)
                
                // 加载失败也视为首次渲染完成，调用 firstFillCache
                if (currentIdx == 1 && !hasFirstRenderCompleted && !mIsHot) {
                    callFillCacheOnce()
                }
                hasFirstRenderCompleted = true
                
                handleNextStep("加载失败", currentIdx)
            }

            override fun onSplashRenderSuccess(ad: CSJSplashAd) {
                if (currentRequestId != reqId) {
                    Log.w(TAG, "收到过期的渲染成功回调，忽略 (ReqID: $reqId)")
                    return
                }
                cleanupTimeout()
                Log.d(TAG, "第 $currentIdx 次渲染成功")
                mSplashAd = ad

                // 首个广告渲染成功时调用 firstFillCache
                if (currentIdx == 1 && !hasFirstRenderCompleted && !mIsHot) {
                    callFillCacheOnce()
                }
                hasFirstRenderCompleted = true

                // If the container is gone or the activity is finishing, the ad is skipped and the
                // chain moves on.
                mContainer?.let { container ->
                    if (!activity.isFinishing) {
                        showSplashAd(ad, container, currentIdx, reqId)
                    } else {
                        handleNextStep("容器无效", currentIdx)
                    }
                } ?: handleNextStep("容器无效", currentIdx)
            }

            override fun onSplashRenderFail(ad: CSJSplashAd, error: CSJAdError) {
                if (currentRequestId != reqId) return
                cleanupTimeout()
                Log.e(TAG, "第 $currentIdx 次渲染失败: ${error.msg}")
                listener.onError(error.msg)
                
                // 首次渲染失败也调用 firstFillCache
                if (currentIdx == 1 && !hasFirstRenderCompleted && !mIsHot) {
                    callFillCacheOnce()
                }
                // 渲染失败也标记首次渲染完成
                hasFirstRenderCompleted = true
                
                handleNextStep("渲染失败", currentIdx)
            }
        }, mLoadTime.toInt())
    }

    /**
     * Registers the listener before adding the view; only a close of the current request advances
     * the chain, while stale closes are just forwarded.
     */
    private fun showSplashAd(ad: CSJSplashAd, container: ViewGroup, idx: Int, reqId: Long) {
        ad.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
            override fun onSplashAdShow(ad: CSJSplashAd) {
                listener.onAdShow(ad, mAdUnitId)
            }
            override fun onSplashAdClick(ad: CSJSplashAd) {
                listener.onAdClick(ad, mAdUnitId)
            }
            override fun onSplashAdClose(ad: CSJSplashAd, closeType: Int) {
                Log.d(TAG, "第 $idx 次广告关闭")
                listener.onAdClose(ad, mAdUnitId)
                if (currentRequestId == reqId) {
                    handleNextStep("广告正常关闭", idx)
                }
            }
        })
        // Clears the container so only this ad's view is shown.
        container.removeAllViews()
        container.addView(ad.splashView)
    }

    /**
     * doneIndex is the finished request's index: with 3 total, doneIndex 2 schedules request 3
     * after 500 ms, while doneIndex 3 calls triggerGoMain.
     */
    private fun handleNextStep(reason: String, doneIndex: Int) {
        if (isGoMainCalled) return
        Log.d(TAG, "任务完成 [Index: $doneIndex]: $reason")
        
        // 切换下一个广告前先销毁当前广告
        destroyCurrentAd()
        
        if (doneIndex < totalRequestCount) {
            Log.d(TAG, "准备请求第 ${doneIndex + 1} 个广告 (延迟500ms)")
            mainHandler.postDelayed({
                startNextSplash()
            }, 500)
        } else {
            triggerGoMain("全部流程结束: $reason")
        }
    }

    /**
     * The flag makes goMain fire once; the onDestroy call afterwards removes any pending timeout
     * or delayed start.
     */
    private fun triggerGoMain(reason: String) {
        if (!isGoMainCalled) {
            isGoMainCalled = true
            Log.d(TAG, "触发 goMain: $reason")
            listener.goMain()
            onDestroy()
        }
    }

    /**
     * Asks for a full-screen ad, with the express size in dp and the image size in pixels.
     */
    private fun buildAdSlot(): AdSlot {
        val widthPx = UIUtils.getScreenWidthInPx(activity)
        val heightPx = UIUtils.getScreenHeight(activity)
        val widthDp = UIUtils.getScreenWidthDp(activity)
        val heightDp = UIUtils.px2dip(activity, heightPx)

        return AdSlot.Builder()
            .setCodeId(mAdUnitId)
            .setExpressViewAcceptedSize(widthDp.toFloat(), heightDp.toFloat())
            .setImageAcceptedSize(widthPx, heightPx)
            .build()
    }

    /**
     * hasCalledFillCache limits this to one call per load, even if several first-request outcomes
     * reach it.
     */
    private fun callFillCacheOnce() {
        if (!mIsHot && !hasCalledFillCache) {
            KadControler.firstFillCache()
            hasCalledFillCache = true
        }
    }

    private fun cleanupTimeout() {
        timeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        timeoutRunnable = null
    }

    // 销毁当前 SDK 广告实例
    private fun destroyCurrentAd() {
        // If mediationManager is null, nothing is destroyed, but the reference is still dropped.
        mSplashAd?.let {
            it.mediationManager?.destroy() 
        }
        mSplashAd = null
    }

    fun onDestroy() {
        cleanupTimeout()
        // 兜底：确保对象被销毁
        destroyCurrentAd()
        // Removes every pending post on this handler, including a scheduled 500 ms
        // startNextSplash.
        mainHandler.removeCallbacksAndMessages(null)
        mContainer = null
        // Blocks later starts and handleNextStep without calling goMain.
        isGoMainCalled = true 
    }
}
